package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Splits text into lines that fit a width: measureAt stores the lines and paint draws them
 * one at a time.
 */
public final class WrappedText extends StringHandler implements LayoutHandler {
	
    private String text;
    private int offset;
    private int lineIndex = 0;
    private int status;
    private Vector lines;
    private BoxProperties style;
    private boolean wrap;
    public boolean normalize = true;
    public WrappedText() {
        this(null, false);
    }

    public WrappedText( final String text, final boolean wrap ) {
        this.style = new BoxProperties();
        this.lines = new Vector();
        flush();
        this.wrap = wrap;
        this.text = text;
    }
    public final void accept( String s ) {
        this.text = s;
    }
    public final BoxProperties getStyles() {
        return this.style;
    }
    /**
     * -4 means nothing has been measured yet, the same value measureAt returns when there is no
     * text.
     */
    public final void flush() {
        this.lines.removeAllElements();
        this.offset = 0;
        this.lineIndex = 0;
        this.status = -4;
    }
    public final void reset() {
        this.lineIndex = 0;
    }
    /**
     * When the rest fits, returns its width in the low 16 bits and the font height above them: 40
     * wide and 12 high gives 786472. Otherwise stores one line and returns -1.
     */
    public final int measureAt( int width, final FormatState format ) {
        if( this.text == null ) {
            return -4;
        }
        else if(format.keepSpaces) {
			return this.status;
		}
        final String rem = this.text.substring(this.offset);
        String str;
		if(this.normalize) {
			str = AttributeParser.trimLeadingSpaces(rem);
		} else {
			str = rem;
		}
        final Font font = format.getFont();
        final int textWidth;
		if( ( textWidth = font.stringWidth(str) ) <= width ) {
			// Single-line text stores nothing, because paint falls back to the whole text
			// when no lines exist.
			if( this.lines.size() > 0 ) {
				this.lines.addElement(str);
			}
            return textWidth | font.getHeight() << 16;
		}
		// first guess at the break position, based on the width of a wide character
		final int estimate = str.length() - ( textWidth - width ) / font.charWidth('W');
        // With 20 chars 100 wide, a width of 60 and a 'W' 8 wide, the estimate is 20 - 40/8 = 15.
        int index = estimate;
        int last = 0;
        // Steps back through spaces and hyphens until the prefix fits, and gives -1 when the
        // position stops moving.
        for( boolean done = false; !done; last = index ) {
            index = Math.max( str.lastIndexOf(' ', index - 1), str.lastIndexOf('-', index - 1) );
            if( index >= 1 && font.substringWidth(str, 0, index) > width ) {
                if(index == last) {
                    index = -1;
                    done = true;
                }
            }
            else {
                done = true;
            }
        }
        if(index <= 0 && textWidth <= format.wordSpacing) {
            this.lines.addElement("");
            this.status = 0;
            return -1;
        }
        if( index <= 0 ) {
			final int i = str.indexOf(' ');
			final int j = str.indexOf('-');
			final int firstBreak = i < 0 ? j : (j < 0 ? i : Math.min(i, j));
			if( firstBreak != -1 && font.substringWidth(str, 0, firstBreak) <= format.wordSpacing ) {
                this.lines.addElement("");
                this.status = 0;
                return -1;
            }
            index = Math.min( this.text.length(), estimate );
            while( font.substringWidth(str, 0, index) >= width ) {
				index--;
            }
            // The first index chars fit and the line below takes index + 1, so one goes back; a
            // line keeps at least one character.
            index = Math.max(0, index - 1);
        }
        // The break character ends this line and offset moves past it and past the leading
        // spaces that normalizing left out of str.
        final String out = str.substring(0, index + 1);
        this.lines.addElement(out);
        this.offset += index + 1 + rem.length() - str.length();
        this.status = font.stringWidth(out) | font.getHeight() << 16;
        return -1;
    }
    /**
     * Draws only when space > 0 and returns the width. lineIndex goes back to 0 after the last
     * line.
     */
    public final int paint( final int space, final StatefulFont format ) {
        String value = null;
		int width = 0;
        final int size;
		if( ( size = this.lines.size() ) == 0 ) {
            value = this.text;
        }
        else if( this.lineIndex < size ) {
            value = (String)this.lines.elementAt(this.lineIndex++);
        }
        if( space > 0 && value != null ) {
            final BoxProperties oldStyle = this.style;
            if( oldStyle.size() > 0 ) {
                format.applyStyle(oldStyle);
            }
			final Font newFont = format.getFont();
            width = newFont.stringWidth(value);
            final Font oldFont = format.graphics.getFont();
            format.graphics.setFont(newFont);
			final int oldColor = format.getColor();
            format.graphics.setColor(this.style.getInt("color", oldColor));
            int baseline = newFont.getBaselinePosition() - newFont.getHeight() / 4;
			// Upper 16 bits select placement: 1 is top, 4 is bottom within lineHeight, anything
			// else centres. The underline baseline moves to match.
			final int verticalAlign = format.alignment >> 16;
            if(verticalAlign == 1) {
                format.graphics.drawString( value, 0, 0, Graphics.TOP | Graphics.LEFT );
			} else if(verticalAlign == 4) {
				baseline += (format.lineHeight - newFont.getHeight());
				format.graphics.drawString( value, 0, format.lineHeight, Graphics.BOTTOM | Graphics.LEFT );
			} else {
				final int y = ( format.lineHeight - newFont.getHeight() ) / 2;
				baseline += y;
                format.graphics.drawString( value, 0, y, Graphics.TOP | Graphics.LEFT );
            }
            if( format.hasFlag(2) ) {
                format.graphics.drawLine(0, baseline, width, baseline);
            }
            // Colour, font and style are restored so following items are not affected.
            format.graphics.setColor(oldColor);
            format.graphics.setFont(oldFont);
			if( oldStyle.size() > 0 ) {
				format.resetStyle(oldStyle);
			}
        }
        if( this.lineIndex == size ) {
            this.lineIndex = 0;
        }
        return width;
    }
    public final boolean breaksBefore() {
        return false;
    }
    public final boolean breaksAfter() {
        return this.wrap;
    }
    public final boolean hasNext() {
        return true;
	}
	
	/**
	 * Returns the narrowest space-separated word's width, or 0 when there are none.
	 */
	public final int measure( final FormatState format ) {
        int length = Integer.MAX_VALUE;
		final Font font = format.getFont();
		final String[] tokens;
        if( null != ( tokens = AttributeParser.split(this.text, ' ', false) ) && tokens.length > 0 ) {
            for( int i = 0; i < tokens.length; i++ ) {
                length = Math.min(length, font.stringWidth(tokens[i]));
            }
        }
        if( length == Integer.MAX_VALUE ) {
            length = 0;
        }
        return length;
    }
}
