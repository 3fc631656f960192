/*
 * Runs inline style declarations through the shared CssParser into a BoxProperties, then checks
 * the stored sides, border widths, colours, lengths and keyword codes. It also checks how
 * FormatState turns font declarations into Font style flags.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** Inline style="" declarations as CssParser stores them in a box's properties. */
public class CssParserTest {

	static BoxProperties parse(String css) {
		BoxProperties style = new BoxProperties();
		CssParser.getInstance().parseStyle(style, css);
		return style;
	}

	/**
	 * Joins a four-side property in the order getSides returns it, so expected strings read left,
	 * right, top, bottom.
	 */
	static String sides(BoxProperties style, String name) {
		int[] s = style.getSides(name);
		return s[0] + " " + s[1] + " " + s[2] + " " + s[3];
	}

	@Test
	public void marginAndPaddingShorthands() {
		// sides() reads left right top bottom
		assertEquals("5 5 5 5", sides(parse("margin: 5px"), "margin"));
		// Two values: the first is top and bottom, the second is left and right, giving "2 2 1 1".
		assertEquals("2 2 1 1", sides(parse("margin:1 2"), "margin"));
		// Three values: 1 is top, 2 is left and right, 3 is bottom.
		assertEquals("2 2 1 3", sides(parse("padding: 1px 2px 3px"), "padding"));
		// Four values go top, right, bottom, left, so 1 2 3 4 reads back as left 4, right 2, top
		// 1, bottom 3.
		assertEquals("4 2 1 3", sides(parse("padding: 1 2 3 4"), "padding"));
		// Spaces around the name and a trailing semicolon are accepted, and setting one side
		// leaves the others at 0.
		assertEquals("7 0 0 0", sides(parse("  padding-left : 7px ; "), "padding"));
	}

	@Test
	public void bordersAndColours() {
		BoxProperties style = parse("border: thin solid red; border-top-width: 4; color: rgb(255,128,0); background-color: #00ff00");
		// thin is read as 1 on every side, and the later border-top-width 4 replaces only the top
		// entry, which is third.
		assertArrayEquals(new int[] { 1, 1, 4, 1 }, style.getBorderWidths(0));
		assertEquals(0xff0000, style.getSidesNamed("border", "color")[1]);
		assertEquals(0xff8000, style.getInt("color", -1));
		assertEquals(0x00ff00, style.getInt("background-color", -1));
		// without a visible style a border has no width
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, parse("border-width: thick").getBorderWidths(0));
		// thick is stored as 5 even though getBorderWidths reports 0 while no border style is set.
		assertEquals(5, parse("border-width: thick").getSidesNamed("border", "width")[3]);
		// an unreadable colour leaves the property unset
		assertEquals(-1, parse("color: nonsense").getInt("color", -1));
	}

	@Test
	public void lengthsAlignmentAndFonts() {
		BoxProperties style = parse("width: 50%; height: 20px; text-align: center; vertical-align: bottom; font-weight: BOLD; float: left");
		// A percentage resolves against the base passed in: 50% of 200 gives 100, while a pixel
		// length ignores the base.
		assertEquals(100, style.getLength("width", null).resolve(200));
		assertEquals(20, style.getLength("height", null).resolve(200));
		assertEquals(2, style.getInt("text-align", 0));
		assertEquals(4, style.getInt("vertical-align", 0));
		assertEquals("bold", style.get("font-weight"));
		// float is not stored, so only the five other declarations count toward size.
		assertNull(style.get("float"));
		assertEquals(5, style.size());
		// a normal style or weight takes off only its own flag
		FormatState state = new FormatState(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0);
		state.applyStyle(parse("font-style: italic; font-weight: normal; text-decoration: underline"));
		assertEquals(Font.STYLE_ITALIC | Font.STYLE_UNDERLINED, state.getFont().getStyle());
		state.applyStyle(parse("font-style: normal"));
		assertEquals(Font.STYLE_UNDERLINED, state.getFont().getStyle());
	}
}
