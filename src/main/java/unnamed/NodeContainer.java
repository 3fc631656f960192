package unnamed;

/*******************************************************************************
 * All nodes supporting addition of styled nodes implement this interface 
 */
public interface NodeContainer extends Stylable {
    ComponentVector getChildren();
    /**
     * Adds a styled child; getChildren supplies the container's children.
     */
    void addChild (Stylable child);
}
