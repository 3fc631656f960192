/*
 * Checks that skin attributes, looked up by name, set a BaseScreen's fields, and that a
 * SelectableItem keeps its text color apart from its fill color after a highlight is painted and
 * removed.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BaseScreenTest {
	/** Applies skin values by name the way CanvasListener.applyTo does. */
	private static void apply(BaseScreen b, String[] names, Object[] values) {
		// mapIndices gives the position of each name in the widget's attribute list, or -1 for an
		// unknown name, as the last check of the test shows.
		int[] codes = ResourceLoader.mapIndices(names, b.getAttributeNames());
		for (int i = 0; i < names.length; i++) {
			assertTrue(names[i], codes[i] >= 0);
			// Numbers go through the float setter; strings and the Font go through the Object one.
			if (values[i] instanceof Float) b.setProperty(codes[i], ((Float) values[i]).floatValue());
			else b.setProperty(codes[i], values[i]);
		}
	}

	@Test
	public void skinAttributesSetTheWidgetByName() throws Exception {
		WidgetTestSupport t = new WidgetTestSupport();
		BaseScreen b = new BaseScreen(t.screen, "topBar");
		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		apply(b, new String[] { "x", "y", "width", "height", "zOrder", "visible", "color", "textColor", "borderColor", "font", "name", "text", "alignment" },
			new Object[] { new Float(3), new Float(4.7f), new Float(176), new Float(20), new Float(5), new Float(0), new Float(0xFFFF7F00L),
				"80FF0000", "00FF00", f, "squaremode", "Title", new Float(6) });
		assertEquals(3, b.x);
		// 4.7 becomes 4: the float is truncated, not rounded.
		assertEquals(4, b.y);
		assertEquals(176, b.width);
		assertEquals(20, b.height);
		assertEquals(5, b.zOrder);
		assertFalse(b.visible);
		// 0xFFFF7F00 is 0xFFFF7F shifted left by 8 bits, so it fits a float's 24-bit significand
		// and survives the Float round trip exactly.
		assertEquals(0xFFFF7F00, b.color);
		assertEquals(0x80FF0000, b.textColor);
		// Six hex digits get an opaque alpha; eight keep their own, as 80FF0000 above.
		assertEquals(0xFF00FF00, b.borderColor);
		assertSame(f, b.font);
		// Matching ignores case, but fails while the widget is invisible.
		assertFalse(b.matchesName("SquareMode"));
		b.visible = true;
		assertTrue(b.matchesName("SquareMode"));
		assertEquals("Title", b.text);
		assertEquals(6, b.alignment);
		assertEquals(-1, ResourceLoader.mapIndices(new String[] { "nonsense" }, b.getAttributeNames())[0]);
	}

	@Test
	public void anItemWithoutIndicatorKeepsItsTextVisibleAfterBeingSelected() throws Exception {
		WidgetTestSupport t = new WidgetTestSupport();
		SelectableItem item = new SelectableItem(t.screen, "tooltip");
		Graphics g = Image.createImage(10, 10).getGraphics();
		item.highlighted = true;
		item.paint(g);
		item.highlighted = false;
		item.paint(g);
		assertTrue(item.textColor != item.color);
	}
}
