package unnamed;

import javax.microedition.lcdui.Font;

/** 
 * A block container using a monospace font in the current font size.
 */
public class LargeFontBlock
    extends MarginStyle
{
    /**
     * Default constructor.
     */
    public LargeFontBlock()
    {
        this(false);
    }

    /**
     * The flag is not used.
     */
    public LargeFontBlock(boolean mode)
    {
    }

    /**
     * Tell formatter the alignment mode of this element.
     * @return The alignment mode of this element.
     */
    public final int getAlignment()
    {
        return 131073;
    }

    /**
     * Measure with the monospace font set.
     * @return The packed width and height of this element.
     */
    public final int measureAt(int space, FormatState formatter)
    {
        // Measuring and rendering push the same monospace font at the current size, so measured
        // and drawn widths agree. The pop restores the outer font for later content.
        formatter.pushFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, formatter.getFont().getSize()));
        int height = super.measureAt(space, formatter);
        formatter.popFont();
        return height;
    }

    /**
     * Render with the monospace font set.
     * @return The width used by this element.
     */
    public final int paint(int space, StatefulFont font)
    {
        font.pushFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, font.getFont().getSize()));
        int superReturn = super.paint(space, font);
        font.popFont();
        return superReturn;
    }
}
