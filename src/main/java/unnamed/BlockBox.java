/*
 * Lays out a block's children into ElementBuffer lines and paints those lines inside the box's
 * insets. measureAt must run before paint, since paint reads the lines and packedSize it leaves
 * behind. paint caches the side arrays and content height on its first call after construction,
 * flush or reset. Children follow a small protocol: measureAt returns a packed height and width,
 * or a negative code that skips the child, ends the line, or retries the child on a new line,
 * while breaksBefore and breaksAfter steer the breaks. FormatState is saved and restored around
 * both passes, and paint leaves the graphics origin where it found it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Block container that breaks its children into lines in measureAt and paints them in
 * paint, with margins, borders, padding and background. Sizes are packed as height << 16 |
 * width, so each half must fit in 16 bits.
 */
public class BlockBox extends ContainerElement implements LayoutHandler {
    /**
     * Own properties; when non-empty they are applied to the state at the start of each pass and
     * reset at its end.
     */
    protected BoxProperties style = new BoxProperties();
    /**
     * Lines built by measureAt; each call appends to them and only flush empties them, so a second
     * measureAt without flush adds to the earlier lines.
     */
    protected ItemList lines = new ItemList();
    // Packed as height << 16 | width.
    protected int packedSize = 0;
    /**
     * False until the first paint after construction, flush or reset; while false, paint refills
     * the cached arrays below.
     */
    private boolean laidOut;
    /**
     * Side arrays are indexed left, right, top, bottom, as the arithmetic in paint uses them.
     */
    private int[] borderWidths;
    private int[] borderColors;
    private int[] paddings;
    private int[] margins;
    /**
     * Summed line height, cached by paint together with the insets.
     */
    private int contentHeight;

    /**
     * Vertical-align goes in the high half and text-align in the low half; vertical-align 2 with
     * text-align 4 gives 0x20004, which setAlignment splits back.
     */
    public int getAlignment() {
        final BoxProperties style;
        return (style = this.style).getInt("vertical-align", 0) << 16 | style.getInt("text-align", 0) & 0xFFFF;
    }

    public void setAlignment(final int n) {
        final Hashtable hashtable;
        (hashtable = this.style).put("text-align", new Integer(n & 65535));
        hashtable.put("vertical-align", new Integer(n >> 16));
    }

    public final void setWidth(final Length length) {
        this.style.put("width", length);
    }

    public final BoxProperties getStyles() {
        return this.style;
    }

    /**
     * A block reports no pending content, so an enclosing BlockBox's paint never resets it when
     * painting stops at the clip.
     */
    public final boolean hasNext() {
        return false;
    }

    public boolean breaksBefore() {
        return false;
    }

    public boolean breaksAfter() {
        return false;
    }

    /**
     * Hooks run right after saveState and right before restoreState in both measureAt and paint;
     * empty here.
     */
    protected void beforeLayout(final FormatState state) {
    }

    protected void afterLayout(final FormatState state) {
    }

    /**
     * width is the room offered by the parent. The result is packed height << 16 | width.
     */
    public int measureAt(int width, final FormatState state) {
        final BoxProperties style = this.style;
        // Paired with restoreState at the end; paint uses the same save, hook, style order.
        state.saveState();
        beforeLayout(state);
        if (style.size() > 0) {
            state.applyStyle(style);
        }
        final Length widthStyle;
        // With the default 100%, an offered width of 240 resolves to 240; a result of 0 or less
        // keeps the offered width.
        if ((widthStyle = this.style.getLength("width", Length.PERCENT_100)).resolve(width) > 0) {
            width = widthStyle.resolve(width);
        }
        // Resolved against a base of 0; the result acts as a minimum height for the final size.
        final int minHeight = this.style.getLength("height", Length.ZERO).resolve(0);
        // wordSpacing carries the inner line width: the offered width minus left and right
        // margins, paddings and borders. Each new line starts with this much room.
        state.wordSpacing = subtractHorizontalInsets(width);
        ElementBuffer line = null;
        int remaining = 0;
        boolean lineBroken = false;
        // size counts children still to visit and index points at the next one; both move together
        // so a retry can undo one step.
        final ComponentVector root = this.getChildren();
        int size = root.size();
        int index = 0;
        while (size > 0) {
            final boolean lineStart;
            // remaining starts at 0, so the first pass always opens a line. A new line is also
            // opened after any forced break, and when the line is full, except for a break, which
            // ends the full line.
            if ((remaining != 0 || line != null && root.getComponent(index) instanceof BreakBox) && !lineBroken) {
                // lineStart is true only on a line with no elements yet, so a breaksBefore child
                // met on an empty line is placed rather than breaking again.
                lineStart = !line.hasElements;
            } else {
                line = this.lines.addItem();
                remaining = state.wordSpacing;
                lineStart = true;
            }
            lineBroken = false;
            final Stylable component;
            // Handlers update the state before any measuring; handlers that do not also lay out
            // are kept on the line as floats.
            if ((component = root.getComponent(index)) instanceof AbstractMessageHandler) {
                ((AbstractMessageHandler) component).handle(state);
                if (!(component instanceof LayoutHandler)) {
                    line.addFloat((AbstractMessageHandler) component);
                }
            }
            if (component instanceof LayoutHandler) {
                final LayoutHandler layoutHandler;
                // A handler that breaks before, met mid-line, first breaks the line. Incrementing size and
                // decrementing index cancel the loop step so the same component is retried.
                if ((layoutHandler = (LayoutHandler) component).breaksBefore() && !lineStart) {
                    // start a new line and retry this component
                    lineBroken = true;
                    ++size;
                    --index;
                } else {
                    final int n;
                    // -4 places nothing and moves on to the next child.
                    if ((n = layoutHandler.measureAt(remaining, state)) != -4) {
                        // -3 ends the line; a BreakBox also leaves an empty element one font line
                        // tall, so the break takes height.
                        if (n == -3) {
                            lineBroken = true;
                            if (layoutHandler instanceof BreakBox) {
                                line.addElement(layoutHandler, 0, state.getFont().getHeight());
                            }
                        } else if (n == -2) {
                            lineBroken = true;
                            ++size;
                            --index;
                        } else if (n == -1) {
                            state.keepSpaces = true;
                            final int forced = layoutHandler.measureAt(remaining, state);
                            state.keepSpaces = false;
                            line.addElement(layoutHandler, forced & 0xFFFF, forced >> 16);
                            lineBroken = true;
                            ++size;
                            --index;
                        } else {
                            // Any other value is a packed size: 0x000C0028 places the child 40
                            // wide and 12 high, and remaining drops by 40.
                            line.addElement(layoutHandler, n & 0xFFFF, n >> 16);
                            remaining -= (n & 0xFFFF);
                            // A child that breaks after closes the line after being placed.
                            lineBroken = layoutHandler.breaksAfter();
                        }
                    }
                }
            }
            --size;
            ++index;
        }
        final int max = Math.max(minHeight, addVerticalInsets(this.lines.computeHeight(state)));
        // With lastSpaceUnset the box shrinks to its widest line plus horizontal insets; otherwise
        // it takes the whole resolved width.
        if (state.lastSpaceUnset) {
            this.packedSize = max << 16 | this.addHorizontalInsets(this.lines.maxWidth());
        } else {
            this.packedSize = max << 16 | width;
        }
        // Undoes setup in reverse: style, then hook, then the saved state.
        if (style.size() > 0) {
            state.resetStyle(this.style);
        }
        this.afterLayout(state);
        state.restoreState();
        return this.packedSize;
    }

    /**
     * Height of the first line, or 0 when there are no lines; n is ignored.
     */
    public final int getFirstLineHeight(final int n) {
        if (this.lines != null && 0 < this.lines.size()) {
            return this.lines.getItem(0).maxHeight;
        }
        return 0;
    }

    /**
     * Returns the first line's width; n is ignored. StyleBlock reads it as the width of an item's
     * marker.
     */
    public final int getFirstLineWidth(final int n) {
        if (this.lines != null && 0 < this.lines.size()) {
            return this.lines.getItem(0).totalWidth;
        }
        return 0;
    }

    /**
     * Paints at the current origin and returns the outer width taken from packedSize.
     */
    public int paint(final int n, final StatefulFont state) {
        final BoxProperties style = this.style;
        // Insets come from the style and contentHeight from the lines; both are reused until flush
        // or reset clears laidOut.
        if (!this.laidOut) {
            this.margins = style.getSides("margin");
            this.paddings = style.getSides("padding");
            this.borderWidths = style.getBorderWidths(0);
            this.borderColors = style.getSidesNamed("border", "color");
            this.contentHeight = this.lines.computeHeight(state);
        }
        state.saveState();
        this.beforeLayout(state);
        if (style.size() > 0) {
            state.applyStyle(style);
        }
        // Widths peel off in layers: outer from packedSize, box without margins, inner without
        // paddings and borders.
        final int outerWidth = this.packedSize & 0xFFFF;
        final int boxWidth = outerWidth - this.margins[0] - this.margins[1];
        final int innerWidth = boxWidth - this.paddings[0] - this.paddings[1] - this.borderWidths[0] - this.borderWidths[1];
        final int outerHeight = this.packedSize >> 16;
        final int boxHeight = outerHeight - this.margins[2] - this.margins[3];
        // Spare height after borders, paddings and content, never negative. Box height 92, borders
        // 1+1, paddings 2+2 and content 70 give 16.
        final int extraHeight = Math.max(0, boxHeight - this.borderWidths[2] - this.borderWidths[3] - this.paddings[2] - this.paddings[3] - this.contentHeight);
        // From here offsetY tracks the total downward translation, so the final translate can
        // return the origin to where it started.
        state.graphics.translate(this.margins[0], this.margins[2]);
        int offsetY = 0 + this.margins[2];
        final int color = state.graphics.getColor();
        if (this.borderWidths[0] > 0) {
            state.graphics.setColor(this.borderColors[0]);
            state.graphics.fillRect(0, 0, this.borderWidths[0], boxHeight);
        }
        final int background;
        // -1 means no background. The fill starts inside the left and top borders and runs under
        // the right border, which is painted over it next.
        if ((background = style.getInt("background-color", -1)) != -1) {
            state.graphics.setColor(background);
            state.graphics.fillRect(this.borderWidths[0], this.borderWidths[2], boxWidth - this.borderWidths[0], boxHeight - this.borderWidths[2]);
        }
        if (this.borderWidths[1] > 0) {
            state.graphics.setColor(this.borderColors[1]);
            state.graphics.fillRect(boxWidth - this.borderWidths[1], 0, this.borderWidths[1], boxHeight);
        }
        if (this.borderWidths[2] > 0) {
            state.graphics.setColor(this.borderColors[2]);
            state.graphics.fillRect(0, 0, boxWidth, this.borderWidths[2]);
        }
        state.graphics.setColor(color);
        state.graphics.translate(this.paddings[0] + this.borderWidths[0], this.paddings[2] + this.borderWidths[2]);
        offsetY += this.paddings[2] + this.borderWidths[2];
        // Children see the inner width as the line width while painting.
        state.wordSpacing = innerWidth;
        int alignment;
        // A block with no text-align of its own takes the enclosing one; its own vertical-align in
        // the high half is kept.
        if (((alignment = this.getAlignment()) & 0xFFFF) == 0x0) {
            alignment |= (state.alignment & 0xFFFF);
        }
        state.alignment = alignment;
        if (extraHeight > 0) {
            final int verticalAlign;
            // Vertical-align 4 moves content down by all the spare height and 2 by half; other
            // values leave it at the top. With 16 spare, 4 shifts 16 and 2 shifts 8.
            if ((verticalAlign = alignment >> 16) == 0x4) {
                offsetY += extraHeight;
                state.graphics.translate(0, extraHeight);
            } else if (verticalAlign == 0x2) {
                final int half = extraHeight / 2;
                offsetY += half;
                state.graphics.translate(0, half);
            }
        }
        LayoutHandler lastChild = null;
        // After the translations, -getClipY() is how far the origin lies below the clip's top
        // edge, so the test fails once a line would start below the clip's bottom.
        final int clipHeight = state.graphics.getClipHeight();
        final Enumeration elements = this.lines.elements();
        while (elements.hasMoreElements()) {
            // Lines are painted only while they are inside the clip, unless recordLines is set. On
            // leaving the clip, the last painted child that still has pending content is reset.
            if (state.recordLines || -state.graphics.getClipY() <= clipHeight) {
                int remaining = innerWidth;
                final ElementBuffer elementBuffer = (ElementBuffer) elements.nextElement();
                state.lineHeight = elementBuffer.maxHeight;
                // A position of 0 means unset, so it is computed only once.
                if (state.recordLines && elementBuffer.position == 0) {
                    // Packs the origin's offset below the clip top into the high half and
                    // subtracts the clip x.
                    elementBuffer.position = (-state.graphics.getClipY() << 16) - state.graphics.getClipX();
                }
                // A line with no elements only advances one font height.
                if (elementBuffer.elements.size() == 0) {
                    state.graphics.translate(0, state.getFont().getHeight());
                    offsetY += state.getFont().getHeight();
                    continue;
                }
                // True when the clip's top lies more than a line height below the origin, so the
                // whole line is above the visible area.
                if (!state.recordLines && state.graphics.getClipY() - state.lineHeight > 0) {
                    // Line lies above the clip: only run handlers and pending children.
                    if ((elementBuffer.hasBreak || elementBuffer.hasFloats) && elementBuffer.elements.size() > 0) {
                        final int size = elementBuffer.elements.size();
                        for (int i = 0; i < size; i++) {
                            final Stylable component;
                            if ((component = elementBuffer.elements.getComponent(i)) instanceof AbstractMessageHandler) {
                                ((AbstractMessageHandler) component).handle(state);
                            }
                            final LayoutHandler layoutHandler;
                            // Children with pending content are still painted, at width 0.
                            if (component instanceof LayoutHandler && (layoutHandler = (LayoutHandler) component).hasNext()) {
                                layoutHandler.paint(0, state);
                            }
                        }
                    }
                } else {
                    final int textAlign;
                    if ((textAlign = state.alignment & 0xFFFF) == 0x2) {
                        final int shift = (innerWidth - elementBuffer.totalWidth) / 2;
                        remaining -= shift;
                        state.graphics.translate(shift, 0);
                    } else if (textAlign == 0x4) {
                        final int shift = innerWidth - elementBuffer.totalWidth;
                        remaining -= shift;
                        state.graphics.translate(shift, 0);
                    }
                    final ComponentVector components = elementBuffer.elements;
                    int index = 0;
                    for (int count = components.size(); count > 0; count--) {
                        final Stylable component;
                        if ((component = components.getComponent(index)) instanceof AbstractMessageHandler) {
                            ((AbstractMessageHandler) component).handle(state);
                        }
                        if (component instanceof LayoutHandler) {
                            // Each child paints at the current origin with the room left and
                            // returns its advance, which moves the origin right.
                            final int advance = (lastChild = (LayoutHandler) component).paint(remaining, state);
                            remaining -= advance;
                            state.graphics.translate(advance, 0);
                        }
                        index++;
                    }
                }
                // innerWidth - remaining equals every rightward move on this line, so this returns
                // x to the line start and steps down by the line height.
                state.graphics.translate(-(innerWidth - remaining), elementBuffer.maxHeight);
                offsetY += elementBuffer.maxHeight;
                continue;
            }
            // Reached only when a line would start below the clip.
            if (lastChild != null && lastChild.hasNext()) {
                lastChild.reset();
            }
            break;
        }
        // Back to the left edge inside the margin, and down past the bottom padding.
        state.graphics.translate(-(this.paddings[0] + this.borderWidths[0]), this.paddings[3]);
        final int bottom = offsetY + this.paddings[3];
        if (this.borderWidths[3] > 0) {
            // Distance from here to the bottom border's top: outer height 100, bottom 60, bottom
            // margin 4 and border 1 give 35.
            final int gap = outerHeight - bottom - this.margins[3] - this.borderWidths[3];
            state.graphics.translate(0, gap);
            state.graphics.setColor(this.borderColors[3]);
            state.graphics.fillRect(0, 0, boxWidth, this.borderWidths[3]);
            state.graphics.setColor(color);
            state.graphics.translate(0, -gap);
        }
        // Undoes the net translation, margin-left across and bottom down, so the origin ends where
        // it began.
        state.graphics.translate(-this.margins[0], -bottom);
        if (style.size() > 0) {
            state.resetStyle(style);
        }
        this.afterLayout(state);
        state.restoreState();
        // Later paints reuse the cached insets until flush or reset.
        this.laidOut = true;
        return outerWidth;
    }

    /**
     * Discards the layout (lines, size and cached insets), then flushes each child that lays out,
     * so the next measureAt starts from empty lines.
     */
    public void flush() {
        this.lines.clear();
        this.packedSize = 0;
        this.laidOut = false;
        this.paddings = null;
        this.margins = null;
        this.borderWidths = null;
        this.borderColors = null;
        Stylable component;
        final ComponentVector root = this.getChildren();
        int i = 0;
        int size = root.size();
        while (i < size) {
            if ((component = root.getComponent(i)) instanceof LayoutHandler) {
                ((LayoutHandler)component).flush();
            }
            ++i;
        }
    }

    /**
     * Keeps lines and packedSize but makes the next paint re-read the insets and content height;
     * children are reset too.
     */
    public final void reset() {
        this.laidOut = false;
        this.contentHeight = 0;
        Stylable component;
        final ComponentVector root = this.getChildren();
        int i = 0;
        int size = root.size();
        while (i < size) {
            if ((component = root.getComponent(i)) instanceof LayoutHandler) {
                ((LayoutHandler)component).reset();
            }
            ++i;
        }
    }

    /**
     * Inner width for an outer width n. addHorizontalInsets is its inverse and addVerticalInsets
     * its vertical counterpart; all three read the style afresh rather than paint's caches.
     */
    protected final int subtractHorizontalInsets(final int n) {
        final BoxProperties style;
        final int[] margin = (style = this.style).getSides("margin");
        final int[] padding = style.getSides("padding");
        final int[] border = style.getBorderWidths(0);
        return n - margin[0] - margin[1] - padding[0] - padding[1] - border[0] - border[1];
    }

    protected final int addHorizontalInsets(final int n) {
        final BoxProperties style;
        final int[] margin = (style = this.style).getSides("margin");
        final int[] padding = style.getSides("padding");
        final int[] border = style.getBorderWidths(0);
        return n + margin[0] + margin[1] + padding[0] + padding[1] + border[0] + border[1];
    }

    protected final int addVerticalInsets(final int n) {
        final BoxProperties style;
        final int[] margin = (style = this.style).getSides("margin");
        final int[] padding = style.getSides("padding");
        final int[] border = style.getBorderWidths(0);
        return n + margin[2] + margin[3] + padding[2] + padding[3] + border[2] + border[3];
    }

    /**
     * Natural size: the largest child width and the largest child height, not their sums, plus
     * insets, packed like measureAt. Children 30 wide by 10 high and 50 by 20 give 50 and 20
     * before insets.
     */
    public final int measure(final FormatState state) {
        int maxLow = 0;
        int maxHigh = 0;
        final Enumeration elements = this.getChildren().elements();
        while (elements.hasMoreElements()) {
            final Object element;
            if ((element = elements.nextElement()) instanceof LayoutHandler) {
                final int size = ((LayoutHandler) element).measure(state);
                final int low;
                if ((low = size & 0xFFFF) > maxLow) {
                    maxLow = low;
                }
                final int high;
                if ((high = size >> 16) > maxHigh) {
                    maxHigh = high;
                }
            }
        }
        final BoxProperties style;
        final int[] margin = (style = this.style).getSides("margin");
        final int[] padding = style.getSides("padding");
        final int[] border = style.getBorderWidths(0);
        // Additions bind tighter than << and &, so each half carries its insets before packing.
        return maxHigh + (padding[2] + padding[3] + border[2] + border[3] + margin[2] + margin[3]) << 16
                | maxLow + (padding[0] + padding[1] + border[0] + border[1] + margin[0] + margin[1]) & 0xFFFF;
    }
}
