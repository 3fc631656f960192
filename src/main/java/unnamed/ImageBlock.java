/*
 * Lays out and draws one image as an inline box with margins and a four-sided border taken from
 * its style. setImage scales the image to the style's width and height and packs its size.
 * measureAt fits the box to an available width, may shrink the image, and stores the packed outer
 * size in state. paint draws from state and from the cached margin and border arrays, so after
 * flush measureAt has to run again before paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageBlock extends AttributeSource implements LayoutHandler {
    private Image image;
    // last measured size, height in the upper 16 bits and width in the lower ones; -4 when nothing fits
    private int state;
    // image size, height in the upper 16 bits and width in the lower ones
    private int packedSize;
    /**
     * Holds the width, height, margin and border properties that setImage, measure and measureAt
     * read.
     */
    private BoxProperties style = new BoxProperties();
    /**
     * Set when an over-wide image would still fit in format.wordSpacing. Only the first such call
     * returns -2, and later ones give up with -4 until flush clears the flag.
     */
    private boolean retried = false;
    /**
     * Border widths per side, with index 0 left, 1 right, 2 top and 3 bottom; null until the next
     * measure after flush.
     */
    private int[] borderWidths;
    /**
     * Margins in the same side order, loaded together with the border widths.
     */
    private int[] margins;
    private static boolean canShrink = true;

    public final BoxProperties getStyles() {
        return this.style;
    }

    public final void setHorizontalMargin(int margin) {
        style.putInt("margin-left", margin);
        style.putInt("margin-right", margin);
    }

    public final void setVerticalMargin(int margin) {
        style.putInt("margin-top", margin);
        style.putInt("margin-bottom", margin);
    }

    public final void setWidth(Length width) {
        style.put("width", width);
    }

    public final void setHeight(Length height) {
        style.put("height", height);
    }

    public final void setImage(Image img) {
        if (img == null) {
            // A null image gives a zero size, and measureAt then returns -4.
            this.image = null;
            this.packedSize = 0;
        } else {
            BoxProperties styles = this.style;
            // A style width or height that resolves to 0 keeps the image's own size on that axis.
            // For example, a 40x30 image with style width 20 and no height is resized to 20x30,
            // and packedSize becomes 30 << 16 | 20.
            int styleWidth = styles.getLength("width", Length.ZERO).resolve(0);
            int styleHeight = styles.getLength("height", Length.ZERO).resolve(0);
            int width = styleWidth == 0 ? img.getWidth() : styleWidth;
            int height = styleHeight == 0 ? img.getHeight() : styleHeight;
            if (width != img.getWidth() || height != img.getHeight()) {
                img = AttributeParser.resizeImage(img, width, height);
            }

            this.image = img;
            this.packedSize = height << 16 | width;
        }
    }

    public final boolean breaksBefore() {
        return false;
    }

    public final boolean hasNext() {
        return false;
    }

    public final boolean breaksAfter() {
        return false;
    }

    public final int measure(FormatState format) {
        if (this.borderWidths == null) {
            BoxProperties styles = this.style;
            this.margins = styles.getSides("margin");
            this.borderWidths = styles.getBorderWidths(0);
        }

        // Gives the outer size with no width limit and does not update state. For example, a 20x30
        // image with margins of 2 and borders of 1 on every side gives 26 wide and 36 high,
        // returned as 36 << 16 plus 26.
        int width = (this.packedSize & '\uffff') + this.margins[0] + this.margins[1] + this.borderWidths[0] + this.borderWidths[1];
        int height = (this.packedSize >> 16) + this.margins[2] + this.margins[3] + this.borderWidths[2] + this.borderWidths[3];
        return (height << 16) + width;
    }

    public final void flush() {
        this.state = 0;
        this.retried = false;
        this.margins = null;
        this.borderWidths = null;
    }

    public final void reset() {
    }

    public final int measureAt(int available, FormatState format) {
        if (this.borderWidths == null) {
            BoxProperties styles = this.style;
            this.margins = styles.getSides("margin");
            this.borderWidths = styles.getBorderWidths(0);
        }

        int imageWidth = this.packedSize & '\uffff';
        // Width left for the image after horizontal margins and borders.
        int innerWidth = this.contentWidth(available);
        if (this.image == null) {
            return -4;
        } else {
            if (innerWidth < imageWidth) {
                if (this.retried) {
                    return this.state = -4;
                }

                if (imageWidth <= this.contentWidth(format.wordSpacing)) {
                    this.retried = true;
                    return -2;
                }

                if (canShrink) {
                    // Keeps the aspect ratio with integer division: a 200x100 image in an inner
                    // width of 150 becomes 150x75, and the stored width is the whole available
                    // width.
                    int scaledHeight = (this.packedSize >> 16) * innerWidth / imageWidth;
                    this.image = AttributeParser.resizeImage(this.image, innerWidth, scaledHeight);
                    this.packedSize = scaledHeight << 16 | innerWidth;
                    return this.state = available | this.contentHeight(scaledHeight) << 16;
                } else {
                    return this.state = -4;
                }
            } else {
                // The image fits unchanged, so the box is its width plus margins and borders on
                // both sides.
                int outerWidth = imageWidth + this.margins[0] + this.margins[1] + this.borderWidths[0] + this.borderWidths[1];
                return this.state = outerWidth | this.contentHeight(this.packedSize >> 16) << 16;
            }
        }
    }

    public final int paint(int width, StatefulFont context) {
        // Nothing is drawn and the line does not advance.
        if (this.state == -4) {
            return 0;
        } else {
            int advance = this.state & '\uffff';
            int offsetY = 0;
            int align;
            if ((align = context.alignment >> 16) == 1) {
                offsetY = this.margins[2];   // TOP
            } else if (align == 4) {
                offsetY = context.lineHeight - (this.state >> 16) - this.margins[3];  // BOTTOM
            } else {
                offsetY = (context.lineHeight - (this.state >> 16)) / 2;  // MIDDLE
            }

            // Moves to the top-left corner of the border box. In the middle case, a line height of
            // 40 and a box height of 36 give offsetY 2.
            context.graphics.translate(this.margins[0], offsetY);
            int[] borderColors = this.style.getSidesNamed("border", "color");
            int oldColor = context.graphics.getColor();
            int boxWidth = (this.state & '\uffff') - this.margins[0] - this.margins[1];
            int boxHeight = (this.state >> 16) - this.margins[3] - this.margins[2];
            // Border strips are filled in border-box coordinates in the order top, left, right,
            // bottom, each in its own side color.
            context.graphics.setColor(borderColors[2]);
            context.graphics.fillRect(0, 0, boxWidth, this.borderWidths[2]);
            context.graphics.setColor(borderColors[0]);
            context.graphics.fillRect(0, 0, this.borderWidths[0], boxHeight);
            context.graphics.setColor(borderColors[1]);
            context.graphics.fillRect(boxWidth - this.borderWidths[1], 0, this.borderWidths[1], boxHeight);
            context.graphics.setColor(borderColors[3]);
            context.graphics.fillRect(0, boxHeight - this.borderWidths[3], boxWidth, this.borderWidths[3]);
            context.graphics.translate(this.borderWidths[0], this.borderWidths[2]);
            if (this.image != null) {
                // Drawn inside the top-left border.
                context.graphics.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                // Without an image, an outline the size of the measured box is drawn instead.
                context.graphics.setColor(13421772);
                context.graphics.drawRect(0, 0, this.state & '\uffff', this.state >> 16);
            }

            context.graphics.setColor(oldColor);
            // Undoes both translations, and with the color reset above, the caller's Graphics
            // state is as before.
            context.graphics.translate(-(this.margins[0] + this.borderWidths[0]), -(offsetY + this.borderWidths[2]));
            return advance;
        }
    }

    private int contentWidth(int outerWidth) {
        return outerWidth - this.margins[0] - this.margins[1] - this.borderWidths[0] - this.borderWidths[1];
    }

    private int contentHeight(int innerHeight) {
        // Gives an outer height by adding vertical margins and borders to an inner height.
        return innerHeight + this.margins[2] + this.margins[3] + this.borderWidths[2] + this.borderWidths[3];
    }
}
