package unnamed;

/**
 * A horizontal rule on its own line: its height and width styles give the size of the bar,
 * alignment (1 left, 2 centre, 4 right) its place, background-color its colour.
 */
public final class MarginBox extends MarginStyle {
    private static final Length DEFAULT_HEIGHT = Length.of(2);

    public int alignment = 2;

    public final int measureAt(int width, FormatState state) {
        this.packedSize = addVerticalInsets(this.style.getLength("height", DEFAULT_HEIGHT).resolve(0)) << 16 | width;
        return this.packedSize;
    }

    public final int paint(int width, StatefulFont state) {
        int lineWidth = this.packedSize & 0xFFFF;
        int ruleWidth = Math.min(lineWidth, this.style.getLength("width", Length.PERCENT_100).resolve(lineWidth));
        int x = this.alignment == 2 ? (lineWidth - ruleWidth) / 2 : this.alignment == 4 ? lineWidth - ruleWidth : 0;
        int color = state.graphics.getColor();
        state.graphics.setColor(this.style.getInt("background-color", 0x808080));
        state.graphics.fillRect(x, this.style.getInt("margin-top", 0), ruleWidth, this.style.getLength("height", DEFAULT_HEIGHT).resolve(0));
        state.graphics.setColor(color);
        return lineWidth;
    }
}
