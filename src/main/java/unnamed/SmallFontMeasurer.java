package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Layout behaviour for small fonts.
 */
public class SmallFontMeasurer extends BlockContainer
{
	/** See Placeable. */
	public final int measureAt(int lineWidth, FormatState state)
	{
		// Measures with the small size of the current face and style.
		Font currentFont = state.getFont ();
		
		Font smallerFont = Font.getFont (currentFont.getFace (), 
										 currentFont.getStyle (),
										 Font.SIZE_SMALL);
		
		// Push and pop stay paired, so the caller's font is current afterwards.
		state.pushFont (smallerFont);
		
		int height = super.measureAt (lineWidth, state);
		
		state.popFont();
		
		return height;
	}
	
	/** See LayoutHandler. */
	public final int paint (int space, StatefulFont state)
	{
		Font currentFont = state.getFont();
		
		Font smallerFont = Font.getFont (currentFont.getFace(), 
			currentFont.getStyle(), Font.SIZE_SMALL);
		state.pushFont (smallerFont);
		
		// translate by adding difference between preserved baseline
		// and new baseline
		int preservedBaseline = 
			currentFont.getHeight() - currentFont.getBaselinePosition();
			
		int alignment;
		
		// the alignment code sits in the upper 16 bits.
		if ((alignment = state.alignment >> 16) 
			== 1)
		{
			preservedBaseline = preservedBaseline * 2;
		}
		else if (alignment == 4)
		{
			// compensate for the space below the baseline of the
			// small font
			preservedBaseline = preservedBaseline -
				(smallerFont.getHeight() - 
					smallerFont.getBaselinePosition());
		}
		
		
		state.graphics.translate (0, preservedBaseline);
		int result = super.paint (space, state);
		state.graphics.translate (0, -preservedBaseline);
		state.popFont();
		
		return result;
	}
}
