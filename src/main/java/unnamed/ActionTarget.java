package unnamed;

/** 
 * Objects implementing this interface are filled from the nodes of a data tree.
 */
public interface ActionTarget
{
    /**
     * Return the target for the next child of the node with the given name.
     * @param name Name of the node whose child is read.
     * @return The matching target, or null.
     */
    ActionTarget childTarget(String name);

    /**
     * Ends the node with the given name, after all its children are read.
     * @param name The node name.
     */
    void endNode(String name);

    /**
     * Starts a node, before its children are read.
     * @param name       The node name.
     * @param attributes Name value pairs.
     * @param content    The node's text content.
     * @param childCount The number of children that follow.
     * @param parentName The name of the parent node.
     */
    void startNode(String name, String[] attributes, String content, int childCount, String parentName);
}
