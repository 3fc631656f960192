/*
 * Measures and paints its children in the small size of the current font's face and style. It
 * pushes that font around the parent's measure and paint and pops it afterwards. Painting also
 * shifts the content vertically by an offset based on the base font's descent and the vertical
 * alignment.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class SmallFontBlock extends BlockContainer {
	//-----------------------------------------------------------------------------
	public final int measureAt(int space, FormatState state) {
		Font base = state.getFont();
		Font smallFont = Font.getFont(base.getFace(), base.getStyle(), Font.SIZE_SMALL);
		state.pushFont(smallFont);
		int height = super.measureAt(space, state);
		state.popFont();
		return height;
	}
	//-----------------------------------------------------------------------------
	public final int paint(int space, StatefulFont context) {
		Font base = context.getFont();
		Font small = Font.getFont(base.getFace(), base.getStyle(), Font.SIZE_SMALL);
		context.pushFont(small);
		// The shift starts at minus the base font's descent.
		int adjust = - (base.getHeight() - base.getBaselinePosition());
		int verticalAlign = context.alignment >> 16;
		// verticalAlign is the upper 16 bits of alignment. Example: descent 3 gives -3, and 4
		// makes it -3 + (-2) = -5.
		if (verticalAlign == 1) {
			// Alignment 1 adds the small font's descent back.
			adjust += small.getHeight() - small.getBaselinePosition();
		}
		else if (verticalAlign == 4) {
			adjust += (adjust + 1);
		}
		context.graphics.translate(0, adjust);
		int result = super.paint(space, context);
		context.graphics.translate(0, -adjust);
		context.popFont();
		return result;
	}

}
