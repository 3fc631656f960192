package unnamed;

public abstract class AttributeSource implements Stylable
{
    public abstract BoxProperties getStyles();

    /**
     * Does nothing by default; subclasses override it to keep the container.
     */
    public void setParent(NodeContainer parent) { }
}
