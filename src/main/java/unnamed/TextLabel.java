package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel extends StringHandler implements LayoutHandler
{


	private String text; // Text element
	
	private boolean focusable;
	
	private BoxProperties style = new BoxProperties();


	public TextLabel() { this( null, false ); }

	private TextLabel( String contents, boolean focusable )
	{
		this.focusable = false;
		this.text = null;
	}

	
	public final boolean hasNext() { return false; }
	public final boolean breaksAfter() { return focusable; }
	public final boolean breaksBefore() { return false; }
	public final void flush() { }


	public final void reset() { }
	
	
	public final int measure(FormatState state ) // Total Width
	{

		if ( null == text )
			return 0;

		Font font = state.getFont();
		
		return font.stringWidth( text );
		
	}


	// Height in the upper 16 bits, consumed width in the lower ones
	public final int measureAt( int width, FormatState state )
	{
		
		if ( null == text )
			return -4;
		
		Font font = state.getFont();

		return font.getHeight() << 16 | Math.min( width, font.stringWidth( text ) );
	}

	public final void accept( String contents )
	{

		this.text = contents;

	}


	public final BoxProperties getStyles() { return style; }

	
	/**
	 * Draws the text and returns its width, capped at width.
	 */
	public final int paint( int width, StatefulFont currentFont )
	{

		Font font = currentFont.getFont();

		int calcWidth = 0;

		calcWidth = Math.min( width, font.stringWidth( text ) );


		// Draw with the label font and color, both restored afterwards
		Font origFont = currentFont.graphics.getFont();
		currentFont.graphics.setFont( font );

		// The value from getColor() is both the default for "color" and the colour restored
		// afterwards.
		int origColor = currentFont.getColor();
		currentFont.graphics.setColor( style.getInt( "color", origColor ) );


		int textLeft = 0;

		// Example: baseline 12 and height 16 give 12 - 16/4 = 8.
		int textBaseline = font.getBaselinePosition()
		                   - font.getHeight() / 4;  // Adjust baseline: baseline weighs only 3/4 of total font height

		// Alignment lives in the upper 16 bits. Value 1 draws at the top, 4 at the bottom of
		// lineHeight, and anything else centres vertically. Example: lineHeight 20 and height 16
		// give a top offset of 2.
		int textAlign = currentFont.alignment >> 16;
		if ( 1 == textAlign )
		{
			currentFont.graphics.drawString( text, textLeft, 0, Graphics.TOP | Graphics.LEFT );
		}
		else if ( 4 == textAlign )
		{
			textBaseline += currentFont.lineHeight - font.getHeight();
			currentFont.graphics.drawString( text, textLeft, currentFont.lineHeight, Graphics.BOTTOM | Graphics.LEFT );
		}
		else
		{
			textBaseline += ( currentFont.lineHeight - font.getHeight() ) / 2;
			currentFont.graphics.drawString( text, textLeft, ( currentFont.lineHeight - font.getHeight() ) / 2, Graphics.TOP | Graphics.LEFT );
		}

		if ( currentFont.hasFlag( 2 ) )
			currentFont.graphics.drawLine( 0, textBaseline, calcWidth, textBaseline );

		// Restore the renderer color
		currentFont.graphics.setColor( origColor );

		currentFont.graphics.setFont( origFont );

		return calcWidth;
	}


}
