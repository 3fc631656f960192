package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A heading block whose font depends on its level (1 to 6).
 *
 */
final class AlignedBlock extends BlockBox {

    /**
     * The level.
     */
    private int level;

    /**
     * Instantiates a new headline.
     *
     * @param level the level
     */
    public AlignedBlock(int level) {
        super();
        // Levels outside the range are clamped, so 0 becomes 1 and 9 becomes 6.
        this.level = Math.max(1, Math.min(level, 6));
    }

    /* (non-Javadoc)
     * @see unnamed.BlockBox#beforeLayout(unnamed.FormatState)
     */
    protected final void beforeLayout(FormatState state) {
        super.beforeLayout(state);
        FontSpec font = new FontSpec();
        font.styleFlags = Font.STYLE_BOLD;
        // Levels 1 and 2 get size 16, levels 3 and 4 get 0, and levels 5 and 6 get 8. All levels
        // use style flag 1.
        font.fontSize = (level < 3) ? Font.SIZE_LARGE : level < 5 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL;
        font.handle(state);
    }

    /* (non-Javadoc)
     * @see unnamed.BlockBox#afterLayout(unnamed.FormatState)
     */
    protected final void afterLayout(FormatState state) {
        DefaultRenderer.getInstance().handle(state);
    }

}
