package unnamed;

/**
 * An editable text area.
 */
public class TextArea
    extends BlockBox
{
    /** Number of rows the cell spans. */
    public int rowSpan;
    /** Number of columns the cell spans. */
    public int colSpan;

    /** Editable data. */
    private DefaultConfig content;

    /**
     * Create a standard editable text box. This is mainly implemented as a
     * wrapping container around DefaultConfig.
     */
    public TextArea()
    {
        // set the contents and alignment
        this.content = new DefaultConfig();
        // super.addChild attaches the DefaultConfig to this box itself, whereas this class's
        // addChild routes into content.
        super.addChild(this.content);
        this.setAlignment(131073);
        this.rowSpan = 1;
        this.colSpan = 1;
    }

    /**
     * Ignores the container this cell is added to.
     * @param parent The container.
     */
    public final void setParent(NodeContainer parent)
    {
        // not possible for text areas
    }

    /**
     * Set the requested height of this element.
     * @param length The requested height.
     */
    public final void setHeight(Length length)
    {
        this.getStyles().put("height",length);
        int height = length.resolve(0);
        // packedSize keeps the height in its high 16 bits. Here the height only grows, and the low
        // 16 bits are kept unchanged.
        if( height > this.packedSize >> 16 ) this.packedSize = (height<<16)|(this.packedSize&0xffff);
    }

    /**
     * Get the requested width of this element.
     * @return The width associated with this element.
     */
    public final Length getWidth()
    {
        return this.style.getLength("width",null);
    }

    /**
     * Add a content to this element.
     * @param content Line of contents.
     */
    public final void addChild(Stylable content)
    {
        this.content.addChild(content);
    }

    /**
     * Get the packed height and width of this element.
     */
    public final int getPackedSize()
    {
        // Returns the whole packed value, not just the height bits.
        return this.packedSize;
    }
}
