/*
 * Represents a single space in laid-out text, with two shared instances, one created with
 * collapsible false and returned by getNbsp, the other with true. It carries no styles, forces no
 * line break and reports no further content, so layout only calls measureAt to learn whether it
 * fits and paint to draw it. measureAt returns either a negative code or a packed size, and paint
 * draws the space at the line's vertical alignment and can draw a line through it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Space element.
 */
public final class SpaceElement extends AttributeSource implements LayoutHandler {

	private boolean collapsible;
	private static SpaceElement nbsp = new SpaceElement(false);
	private static SpaceElement collapsibleSpace = new SpaceElement(true);
	
	private SpaceElement(boolean collapsible) {
		this.collapsible = collapsible;
	}

	public final boolean isCollapsible() {
		return collapsible;
	}

	public final BoxProperties getStyles() {
		return EmptyAttributes.getInstance();
	}

	public final boolean breaksBefore() {
		return false;
	}

	public final boolean breaksAfter() {
		return false;
	}

	public final boolean hasNext() {
		return false;
	}

	public final int measure(FormatState state) {
		return 0;
	}

	public final void flush() {
	}

	public final void reset() {
	}

	public final int measureAt(int available, FormatState state) {
		int spaceWidth = state.getFont().charWidth(' ');
		// A collapsible space is refused whenever available equals wordSpacing exactly, even if
		// it would fit.
		if (collapsible && available == state.wordSpacing) {
			return -4;
		} else if (available < spaceWidth) {
			// When the space does not fit, the collapsible instance returns -4 and the other
			// returns -2, so a caller can tell them apart.
			return collapsible ? -4 : -2;
		} else {
			// Packs the font height into the upper 16 bits and the width into the lower 16, for
			// example a 12-pixel font with a 4-pixel space gives 12<<16|4 = 786436.
			return state.getFont().getHeight() << 16 | spaceWidth;
		}
	}

	public final int paint(int index, StatefulFont target) {
		Font font = target.getFont();
		int spaceWidth = font.stringWidth(" ");
		Font oldFont = target.graphics.getFont();
		target.graphics.setFont(font);
		// the vertical alignment sits in the upper 16 bits
		int align = target.alignment >> 16;
		// The line's y starts a quarter of the font height above the baseline and is then shifted
		// by the same offset the space is drawn at.
		int lineY = font.getBaselinePosition() - font.getHeight() / 4;
		// Value 1 draws at the top, 4 puts the bottom at lineHeight, other values centre the space
		// within lineHeight.
		if (align == 1) {
			target.graphics.drawString(" ", 0, 0, Graphics.TOP | Graphics.LEFT);
		} else if (align == 4) {
			lineY += target.lineHeight - font.getHeight();
			target.graphics.drawString(" ", 0, target.lineHeight, Graphics.BOTTOM | Graphics.LEFT);
		} else {
			// align is reused to hold the top offset, for example line height 20 and font height
			// 12 give (20-12)/2 = 4.
			align = (target.lineHeight - font.getHeight()) / 2;
			lineY += align;
			target.graphics.drawString(" ", 0, align, Graphics.TOP | Graphics.LEFT);
		}

		// Flag 2 draws a horizontal line across the space's width at lineY.
		if (target.hasFlag(2)) {
			target.graphics.drawLine(0, lineY, spaceWidth, lineY);
		}

		// The previous font is restored so that later drawing on the same Graphics is unaffected.
		target.graphics.setFont(oldFont);
		return spaceWidth;
	}

	public static SpaceElement getNbsp() {
		return nbsp;
	}

	public static SpaceElement getCollapsibleSpace() {
		return collapsibleSpace;
	}
}
