/*
 * Wraps an AlignedBlock and forwards layout, painting, alignment and child management to it, after
 * giving it top and bottom margins of 4. Each string accepted becomes a WrappedText child of that
 * block. Painting sets the graphics colour to the block's color style around the inner paint, then
 * restores it.
 */
package unnamed;

public class ParagraphBlock extends StringHandler implements LayoutHandler, NodeContainer {
    private BlockBox content;
    private static Integer defaultMargin;

    static {
        defaultMargin = new Integer(4);
    }

    public ParagraphBlock(final int level) {
        // level goes to AlignedBlock; the margins go into the same properties getStyles returns.
        this.content = new AlignedBlock(level);
        this.content.getStyles().put("margin-top", ParagraphBlock.defaultMargin);
        this.content.getStyles().put("margin-bottom", ParagraphBlock.defaultMargin);
    }

    @Override
    public final void accept(final String s) {
        final WrappedText wrappedText;
        (wrappedText = new WrappedText()).accept(s);
        this.content.addChild(wrappedText);
    }

    @Override
    public final BoxProperties getStyles() {
        return this.content.getStyles();
    }

    /**
     * breaksBefore and breaksAfter both true make BlockBox.measureAt break the line before and after, so the
     * paragraph occupies its own lines.
     */
    public final boolean breaksBefore() {
        return true;
    }

    public final boolean breaksAfter() {
        return true;
    }

    public final boolean hasNext() {
        return false;
    }

    public final int measure(final FormatState state) {
        return this.content.measure(state);
    }

    public final void flush() {
        this.content.flush();
    }

    public final void reset() {
        this.content.reset();
    }

    public final int measureAt(final int n, final FormatState state) {
        return this.content.measureAt(n, state);
    }

    public final int paint(final int n, final StatefulFont state) {
        final int color = state.graphics.getColor();
        // Falls back to the current colour when no color style is set; the inner paint's width is
        // returned unchanged.
        state.graphics.setColor(this.content.getStyles().getInt("color", color));
        final int width = this.content.paint(n, state);
        state.graphics.setColor(color);
        return width;
    }

    public final int getAlignment() {
        return this.content.getAlignment();
    }

    public final void setAlignment(final int alignment) {
        this.content.setAlignment(alignment);
    }

    public final ComponentVector getChildren() {
        return this.content.getChildren();
    }

    public final void addChild(final Stylable component) {
        this.content.addChild(component);
    }
}
