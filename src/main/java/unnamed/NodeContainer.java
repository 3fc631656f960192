package unnamed;

/*******************************************************************************
 * All nodes supporting addition of styled nodes implement this interface 
 */
public interface NodeContainer extends Stylable {
    ComponentVector getRoot();
    /**
     * Adds a styled child; getRoot supplies the container's root component.
     */
    void addChild (Stylable child);
}
