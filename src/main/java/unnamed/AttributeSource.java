package unnamed;

public abstract class AttributeSource implements Stylable
{
    public abstract BoxProperties getStyles();

    /**
     * Does nothing by default; subclasses override it to style the container.
     */
    public void applyStyle(NodeContainer document) { }
}
