package unnamed;

import java.util.Enumeration;

/** 
 * A block containing zero or more elements laid out in lines.
 */
public class BlockContainer
    extends ContainerElement
    implements LayoutHandler
{
    /** CSS attributes of this element. */
    protected BoxProperties attributes = new BoxProperties();
    /** The lines (element buffers) of this block. */
    protected ItemList rows;
    /** Most recently returned cached measurement. Doubles as cache flag. */
    private int cachedExtent;
    /** Index of the child element or row currently processed. */
    private int childIndex;
    /** Whether all rows have been rendered once. */
    protected boolean laidOut;

    /**
     * Standard constructor resets inherited members and creates new buffer
     *  list.
     */
    public BlockContainer()
    {
        this.rows = new ItemList();
        this.childIndex = 0;
        this.laidOut = false;
        // -4 marks that no extent is cached; measureAt checks it to tell that a pass is starting.
        this.cachedExtent = -4;
    }

    /**
     * Get the attributes of this container. The current container can be
     * modified directly by an inheritor. 
     * @return The attributes associated with this container.
     */
    public final BoxProperties getStyles()
    {
        return this.attributes;
    }

    public final boolean breaksBefore()
    {
        return false;
    }

    public final boolean breaksAfter()
    {
        return false;
    }

    public final boolean hasNext()
    {
        return true;
    }

    /**
     * Hooks for subclasses, called before and after this block is laid
     * out or rendered.
     */
    protected void prepareLayout(FormatState state) { }
    protected void finishLayout(FormatState state) { }

    /**
     * Renders one row per call, cycling childIndex through the rows, and returns the row's width.
     * The style and the hooks apply only when space is positive.
     */
    public int paint(int space, StatefulFont font)
    {
        int cx = 0;
        int cCount = 0;
        // rows must not be empty here, because the row index is advanced modulo this count.
        int rowCount = this.rows.size();
        BoxProperties props = this.attributes;
        if( space > 0 )
        {
            prepareLayout(font);
            if( props.size() > 0 ) font.applyStyle(props);
        }
        if( this.childIndex < rowCount )
        {
            ElementBuffer buffer = this.rows.getItem(this.childIndex);
            // During the first full cycle each row records its height and, once only, its packed
            // clip offset.
            if( !this.laidOut )
            {
                buffer.maxHeight = Math.max(0, font.lineHeight);
                if( font.recordLines && buffer.position == 0 )
                {
                    // The high 16 bits hold the negated clip y, and clip x is subtracted from the
                    // low part.
                    buffer.position = ((-font.graphics.getClipY()) << 16) - font.graphics.getClipX();
                }
            }
            // save current color
            int afterColor = font.graphics.getColor();
            // check whether there is a filled background
            int bg;
            // The background is filled across the whole row width before any child draws.
            if( (bg = props.getInt("background-color",-1)) != -1 )
            {
                // we need to fill up the space
                font.graphics.setColor(bg);
                font.graphics.fillRect(0,0, buffer.totalWidth, font.lineHeight);
            }
            // now render objects in normal way
            ComponentVector l = buffer.elements;
            cCount = l.size();
            for( int ii=0; cCount>0; ii++,cCount-- )
            {
                Stylable current = l.getComponent(ii);
                if( current instanceof AbstractMessageHandler ) ((AbstractMessageHandler) current).handle(font);
                if( current instanceof LayoutHandler )
                {
                    LayoutHandler token = (LayoutHandler) current;
                    int advance = token.paint(space-cx, font);
                    cx += advance;
                    font.graphics.translate(advance, 0);
                }
            }
            // Each child draws at the running x offset; translating back by the total leaves the
            // caller's origin unchanged.
            font.graphics.translate(-cx, 0);
            // restore color
            if( bg != -1 )
            {
                font.graphics.setColor(afterColor);
            }
        }
        // advance to the next row
        this.childIndex = (this.childIndex+1)%rowCount;
        if( space > 0 )
        {
            if( props.size() > 0 ) font.resetStyle(this.attributes);
            finishLayout(font);
        }
        // laidOut becomes true once the index wraps to 0, that is, after every row has been
        // rendered once.
        if( this.childIndex == 0 ) this.laidOut = true;
        return cx;
    }

    /**
     * Returns the bounding size of the children: the widest width in the low 16 bits and the
     * tallest height in the high bits. For example, 30x10 and 20x40 give (40<<16)|30.
     */
    public final int measure(FormatState s)
    {
        int maxWidth = 0;
        int maxHeight = 0;
        Enumeration enume = this.getChildren().elements();
        while( enume.hasMoreElements() )
        {
            Object el = enume.nextElement();
            if( el instanceof LayoutHandler )
            {
                LayoutHandler element = (LayoutHandler) el;
                int packedSize = element.measure(s);
                int xVal = packedSize & 0xffff;
                if( xVal > maxWidth )
                {
                    maxWidth = xVal;
                }
                // The signed shift means a negative packed value yields a negative height, which
                // never replaces maxHeight.
                int yVal = packedSize >> 16;
                if( yVal > maxHeight )
                {
                    maxHeight = yVal;
                }
            }
        }
        return (maxHeight << 16) | (maxWidth & 0xffff);
    }

    /**
     * Flush the cache and the buffer lines.
     */
    public void flush()
    {
        // flush rows
        this.childIndex = 0;
        // Unlike reset, flush also drops the rows and the cached extent, and it recurses into
        // children.
        this.laidOut = false;
        this.cachedExtent = -4;
        this.rows.clear();
        // flush children
        Object component = null;
        ComponentVector children = this.getChildren();
        int c = children.size();
        for( int ii=0; ii<c; ii++ )
        {
            component = children.getComponent(ii);
            if( component instanceof LayoutHandler )
            {
                LayoutHandler current = (LayoutHandler) component;
                current.flush();
            }
        }
    }

    /**
     * Reset the children of this container.
     * @note Does not reset the cache.
     */
    public final void reset()
    {
        // Only the child index is rewound; rows, laidOut and cachedExtent stay as they are.
        this.childIndex = 0;
        // reset children
        Object component = null;
        ComponentVector children = this.getChildren();
        int c = children.size();
        for( int ii=0; ii<c; ii++ )
        {
            component = children.getComponent(ii);
            if( component instanceof LayoutHandler )
            {
                LayoutHandler current = (LayoutHandler) component;
                current.reset();
            }
        }
    }

    /**
     * Lays out one line per call and appends one row. It returns the line's packed extent
     * (height<<16|width), or -1 when more lines follow; in that case the finished line's extent is
     * kept in cachedExtent.
     */
    public int measureAt(int space, FormatState formatter)
    {
        // previous line count is necessary before the formatting process of
        // breaking lines restarts.
        if( formatter.keepSpaces ) return this.cachedExtent;
        int returnVal = 0;
        ComponentVector children = this.getChildren();
        BoxProperties props = this.attributes;
        // The style and the prepare hook apply only at the very start of a pass.
        if( this.childIndex == 0 && this.cachedExtent == -4 )
        {
            prepareLayout(formatter);
            if( props.size() > 0 ) formatter.applyStyle(props);
        }
        // so far there's no new buffer
        ElementBuffer buffer = null;
        int usedWidth = 0;
        boolean end = false;
        int minHeight = 0;
        // were rows already created in an earlier pass?
        boolean alreadyPassed = this.rows.size() > 0;
        // add new line to which we may add elements
        buffer = this.rows.addItem();
        // for each child in this container
        int max = children.size();
        while( !end && this.childIndex < max )
        {
            Stylable node = children.getComponent(this.childIndex);
            if( node instanceof AbstractMessageHandler ) ((AbstractMessageHandler) node).handle(formatter);
            if( !(node instanceof LayoutHandler) )
            {
                // non-layout handlers are only kept on the line
                if( node instanceof AbstractMessageHandler ) buffer.addFloat((AbstractMessageHandler) node);
            }
            else
            {
                LayoutHandler m = (LayoutHandler) node;
                // multi-pass formatting capabilities
                int size = 0;
                // A child that breaks before is skipped with a retry on a first pass or when the line already
                // has content. Otherwise it is measured normally.
                if( !m.breaksBefore() ) size = m.measureAt(space-cx(usedWidth), formatter);
                else if( !alreadyPassed || usedWidth > 0 )
                {
                    // only ignore once a node that breaks before
                    size = 0xfffffffe;
                }
                else
                {
                    size = m.measureAt(space-cx(usedWidth), formatter);
                }
                // This result adds nothing to the line, but it still advances to the next child.
                if( size == 0xfffffffc )
                {
                    // nothing to add for this element
                }
                else if( size == 0xfffffffd )
                {
                    end = true;
                    returnVal = -1;
                    // regarding paragraphs that are only whitespace with <br>
                    if( minHeight == 0 && m instanceof BreakBox )
                    {
                        minHeight = formatter.getFont().getHeight();
                    }
                    this.cachedExtent = (minHeight<<16)|usedWidth;
                }
                else if( size == 0xfffffffe )
                {
                    // ignore & retry next time
                    end = true;
                    returnVal = -1;
                    // Decrementing cancels the increment below, so the same child is tried again
                    // on the next call.
                    this.childIndex--;
                    this.cachedExtent = (minHeight<<16)|usedWidth;
                }
                else if( size == 0xffffffff )
                {
                    // node indicates that the line is full
                    end = true;
                    returnVal = -1;
                    this.childIndex--;
                    formatter.keepSpaces = true;
                    // With keepSpaces set, the child returns its cached extent instead of laying
                    // out again; for a BlockContainer child that is its cachedExtent.
                    size = m.measureAt(space, formatter);
                    formatter.keepSpaces = false;
                    buffer.addElement(m, size & 0xffff, 0);
                    // set the new extent from the cached value
                    int newHeight = Math.max(size>>16, minHeight);
                    this.cachedExtent = (newHeight<<16)|(usedWidth+ (size & 0xffff) );
                    // new line gets created on next call
                }
                else
                {
                    // store width of partial element on this line
                    int subElemWidth = size & 0xffff;
                    usedWidth += subElemWidth;
                    // track the tallest element of the line
                    minHeight = Math.max(minHeight, size>>16);
                    buffer.addElement(m, subElemWidth , 0);
                    // break the loop if we reach the end
                    if( usedWidth == space || m.breaksAfter() )
                    {
                        // The line closes only when the width exactly fills the space or the child
                        // breaks after. Example: space 100 with widths 40 and 60 and heights 12
                        // and 14 gives (14<<16)|100 when the 60-wide child is last.
                        end = true;
                        // if the last element was not the last one
                        if( this.childIndex != children.size()-1 )
                        {
                            returnVal = -1;
                            this.cachedExtent = minHeight<<16|usedWidth;
                        }
                        else
                        {
                            returnVal = minHeight<<16|usedWidth;
                        }
                    }
                }
            }
            this.childIndex++;
            // we finished the last element
            if( this.childIndex == children.size() )
            {
                // Reaching the last child wraps childIndex to 0 and replaces any -1 set in this
                // iteration with the line's extent.
                end = true;
                this.childIndex = 0;
                returnVal = minHeight<<16|usedWidth;
            }
        }
        // now we again check whether we reached the end
        if( this.childIndex == 0 && returnVal != -1 )
        {
            // clean up style only when child count is zero, else e.g. floats
            // are being reset every time we call this method
            if( props.size() > 0 ) formatter.resetStyle(props);
            finishLayout(formatter);
        }
        return returnVal;
    }

    /** Width already used on the current line. */
    private static int cx(int usedWidth)
    {
        return usedWidth;
    }
}
