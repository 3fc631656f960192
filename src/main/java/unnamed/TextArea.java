package unnamed;

/**
 * An editable text area.
 */
public class TextArea
    extends BlockBox
{
    /** Number of visible lines in the current window. */
    public int lineCount;
    /** Number of visible columns in the current window. */
    public int columnCount;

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
        this.lineCount = 1;
        this.columnCount = 1;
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
        int lineCount = length.resolve(0);
        // packedSize keeps the height in its high 16 bits. Here the height only grows, and the low
        // 16 bits are kept unchanged.
        if( lineCount > this.packedSize >> 16 ) this.packedSize = (lineCount<<16)|(this.packedSize&0xffff);
    }

    /**
     * Get the requested width of this element.
     * @return The width associated with this element.
     */
    public final Length getWidth()
    {
        return this.style.getLength((Object) "width",(Length) null);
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
    public final int getPackedHeight()
    {
        // Returns the whole packed value, not just the height bits.
        return this.packedSize;
    }
}
