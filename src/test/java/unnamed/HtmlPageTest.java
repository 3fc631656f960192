/*
 * Parses HTML strings into a DocumentScreen through HtmlParser and HtmlDocumentBuilder, paints it
 * onto a recording Graphics, and asserts where, in what font and in what colour each word was
 * drawn. parse and paint are kept apart so a test can also work with the page's link items after
 * painting, while render does both at a width of 200. TestDevice is initialised once before any
 * test. Paper stores every string and filled rectangle at page coordinates by adding the current
 * translation, so positions compare directly across nested blocks such as lists, quotes and
 * tables.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

/** Pages built by HtmlParser and HtmlDocumentBuilder, laid out and painted by DocumentScreen. */
public class HtmlPageTest {

	/** What a paint drew: each string and filled rectangle at its page position. */
	static final class Paper extends Graphics {
		/**
		 * Each entry is Object[]{text, int[]{x, y, colour}, font}, in paint order.
		 */
		final Vector texts = new Vector();
		/**
		 * Each entry is int[]{x, y, width, height, colour}; arcs land here too as their bounding
		 * box, which is how bullets are counted by their width.
		 */
		final Vector rects = new Vector();
		/**
		 * tx and ty are the translation; cx and cy hold the clip origin in untranslated
		 * coordinates, and cw and ch hold the clip size.
		 */
		int tx, ty, cx, cy, cw, ch, color;
		Font font = Font.getDefaultFont();

		/**
		 * The clip starts as the page width by 10000, so a layout that reads the clip sees the
		 * whole page as visible.
		 */
		Paper(int width) { cw = width; ch = 10000; }
		public void translate(int x, int y) { tx += x; ty += y; }
		public int getTranslateX() { return tx; }
		public int getTranslateY() { return ty; }
		/**
		 * The origin is stored shifted by the translation in force, and the getters subtract the
		 * current one: a clip set at x 0 reads back as -5 after translate(5, 0).
		 */
		public void setClip(int x, int y, int w, int h) { cx = x + tx; cy = y + ty; cw = w; ch = h; }
		public int getClipX() { return cx - tx; }
		public int getClipY() { return cy - ty; }
		public int getClipWidth() { return cw; }
		public int getClipHeight() { return ch; }
		public void setColor(int c) { color = c; }
		public int getColor() { return color; }
		public void setFont(Font f) { font = f; }
		public Font getFont() { return font; }
		public void drawString(String s, int x, int y, int anchor) {
			// The anchor is not recorded, so x and y are kept exactly as passed, plus the
			// translation.
			texts.addElement(new Object[] { s, new int[] { tx + x, ty + y, color }, font });
		}
		public void fillRect(int x, int y, int w, int h) {
			rects.addElement(new int[] { tx + x, ty + y, w, h, color });
		}
		public void fillArc(int x, int y, int w, int h, int a, int b) { fillRect(x, y, w, h); }
		public void drawArc(int x, int y, int w, int h, int a, int b) { fillRect(x, y, w, h); }

		/** Texts in paint order, blanks left out, joined with '|'. */
		String words() {
			StringBuffer b = new StringBuffer();
			for (int i = 0; i < texts.size(); i++) {
				String s = (String) ((Object[]) texts.elementAt(i))[0];
				// Whitespace-only draws are skipped and each text is trimmed, so draws of "x", " "
				// and "y" give "x|y", while inner spaces as in "a  b" stay.
				if (s.trim().length() > 0) b.append(b.length() > 0 ? "|" : "").append(s.trim());
			}
			return b.toString();
		}

		/** {x, y, colour} of the first text equal to s (trimmed). */
		int[] at(String s) { return (int[]) find(s)[1]; }
		Font fontOf(String s) { return (Font) find(s)[2]; }
		/**
		 * Returns the first matching draw; when none matches, it fails with every word drawn, to
		 * show what the layout produced.
		 */
		Object[] find(String s) {
			for (int i = 0; i < texts.size(); i++) {
				Object[] t = (Object[]) texts.elementAt(i);
				if (((String) t[0]).trim().equals(s)) return t;
			}
			throw new AssertionError(s + " not drawn in " + words());
		}
	}

	@BeforeClass
	public static void device() {
		TestDevice.init();
	}

	static DocumentScreen parse(String html) throws Exception {
		// The document is read from the builder's document field once parsing has ended.
		HtmlDocumentBuilder builder = new HtmlDocumentBuilder(new PageView(null, "richtext"));
		HtmlParser.parse(new StringReader(html), builder);
		return builder.document;
	}

	static Paper paint(DocumentScreen page, int width) {
		Paper paper = new Paper(width);
		// Background and content go to the same Paper, so rects also holds any background fills.
		page.paintBackground(paper);
		page.paintContent(paper);
		return paper;
	}

	static Paper render(String html) throws Exception {
		return paint(parse(html), 200);
	}

	@Test
	public void headingsAndParagraphsStackInOrder() throws Exception {
		DocumentScreen page = parse("<html><head><title>T</title></head><body><h1>Title</h1><p>One</p><p align=right>Two</p></body></html>");
		Paper p = paint(page, 200);
		assertEquals("T", page.getTitle());
		assertEquals("Title|One|Two", p.words());
		assertTrue(p.fontOf("Title").isBold());
		assertEquals(Font.SIZE_LARGE, p.fontOf("Title").getSize());
		assertFalse(p.fontOf("One").isBold());
		assertTrue(p.at("Title")[1] < p.at("One")[1] && p.at("One")[1] < p.at("Two")[1]);
		assertEquals(0, p.at("One")[0]);
		// A right-aligned paragraph ends at the page edge: x = 200 minus the word's width.
		assertEquals(200 - Font.getDefaultFont().stringWidth("Two"), p.at("Two")[0]);
		// a line break between the tag name and its attributes
		p = render("<body><p\nalign=right>Two</p></body>");
		assertEquals(200 - Font.getDefaultFont().stringWidth("Two"), p.at("Two")[0]);
	}

	@Test
	public void paragraphStaysInsideBlockquote() throws Exception {
		Paper p = render("<body><blockquote><p>q</p>after</blockquote>end</body>");
		// The blockquote indents by 10, the paragraph inside keeps that indent, and text after the
		// closing tag returns to 0.
		assertEquals(10, p.at("q")[0]);
		assertEquals(10, p.at("after")[0]);
		assertEquals(0, p.at("end")[0]);
	}

	@Test
	public void nestedListsIndentTheirItems() throws Exception {
		Paper p = render("<body><ul><li>a<ul type=circle><li>b</ul><li>c</ul>after</body>");
		assertEquals("a|b|c|after", p.words());
		assertTrue(p.at("b")[0] > p.at("a")[0]);
		assertEquals(p.at("a")[0], p.at("c")[0]);
		assertTrue(p.at("a")[1] < p.at("b")[1] && p.at("b")[1] < p.at("c")[1]);
		assertEquals(0, p.at("after")[0]);
		// Each of the three items a, b and c is expected to draw one mark of width 5, the inner
		// circle item included.
		int bullets = 0;
		for (int i = 0; i < p.rects.size(); i++) {
			if (((int[]) p.rects.elementAt(i))[2] == 5) bullets++;
		}
		assertEquals(3, bullets);
	}

	@Test
	public void orderedListsNumberTheirItems() throws Exception {
		Paper p = render("<body><ol type=i start=3><li>x<li>y</ol><ol><li>p<li>q</ol><ol type=A start=26><li>z<li>zz</ol></body>");
		// type=i with start=3 counts iii., iv.; a plain ol starts at 1.; type=A with start=26
		// gives Z. and then AA.
		assertEquals("iii.|x|iv.|y|1.|p|2.|q|Z.|z|AA.|zz", p.words());
		assertEquals(p.at("iii.")[1], p.at("x")[1]);
		// markers are right-aligned, the items left-aligned after the widest marker
		assertEquals(p.at("Z.")[0] + p.fontOf("Z.").stringWidth("Z."), p.at("AA.")[0] + p.fontOf("AA.").stringWidth("AA."));
		assertEquals(p.at("z")[0], p.at("zz")[0]);
	}

	@Test
	public void tableWithHeaderCellsAndCaption() throws Exception {
		Paper p = render("<body><table border=1><caption>Cap</caption><tr><th>H1<th>H2</tr><tr><td>a</td><td>b</td></tr></table>end</body>");
		assertEquals("Cap|H1|H2|a|b|end", p.words());
		assertTrue(p.fontOf("H1").isBold());
		assertFalse(p.fontOf("a").isBold());
		assertEquals(p.at("H1")[1], p.at("H2")[1]);
		assertEquals(p.at("a")[1], p.at("b")[1]);
		assertTrue(p.at("Cap")[1] < p.at("H1")[1] && p.at("H1")[1] < p.at("a")[1] && p.at("a")[1] < p.at("end")[1]);
		// Cells line up in columns: a starts left of H2, and b starts no further left than H2.
		assertTrue(p.at("a")[0] < p.at("H2")[0] && p.at("H2")[0] <= p.at("b")[0]);

		p = render("<body><table><caption align=bottom>Cap</caption><tr><td>a</table></body>");
		// With align=bottom the caption is drawn below the cells.
		assertTrue(p.at("a")[1] < p.at("Cap")[1]);
	}

	@Test
	public void preKeepsLinesAndSpaces() throws Exception {
		Paper p = render("<body><pre>a  b\nc</pre>d e</body>");
		assertEquals("a  b|c|d e", p.words());
		assertEquals(Font.FACE_MONOSPACE, p.fontOf("c").getFace());
		assertEquals(p.at("a  b")[0], p.at("c")[0]);
		assertTrue(p.at("c")[1] > p.at("a  b")[1]);
		assertEquals(Font.FACE_SYSTEM, p.fontOf("d e").getFace());
	}

	@Test
	public void entitiesAndInlineQuotes() throws Exception {
		Paper p = render("<body>x&nbsp;y &lt;&amp;&#65;&#x42; <q>a <b>b</b> c</q></body>");
		assertEquals("x|y|<|&|A|B|\"|a|b|c|\"", p.words());
		// The non-breaking space keeps a visible gap: y starts past the right end of x.
		assertTrue(p.at("y")[0] > p.at("x")[0] + p.fontOf("x").stringWidth("x"));
		assertTrue(p.fontOf("b").isBold());
		assertFalse(p.fontOf("c").isBold());
		// a malformed number is dropped, an '&' that starts no entity is text, and so is text after the last tag
		assertEquals("a|b|AT|&T|c|end", render("<body>a&#; b&#xzz; AT&T <b>c</b> end").words());
	}

	@Test
	public void linksAndAnchors() throws Exception {
		DocumentScreen page = parse("<body link=#ff0000><a name=top></a><p>text <a href=/next>go</a> <a href=#top>up</a></p></body>");
		Paper p = paint(page, 200);
		// The body's link attribute colours the link text red, while plain text stays colour 0.
		assertEquals(0xff0000, p.at("go")[2]);
		assertEquals(0, p.at("text")[2]);
		// The link starts exactly after the width of "text " with its trailing space.
		assertEquals(p.fontOf("text").stringWidth("text "), p.at("go")[0]);
		page.rebuildItems();
		final Vector entries = new Vector();
		// Each notification appends its key and then its value, so entries holds pairs: indices 0
		// and 1 come from the first showCurrent, indices 2 and 3 from the second.
		page.addListener(new KeyValueListener() {
			public void onEntry(String key, Object value) {
				entries.addElement(key);
				entries.addElement(value);
			}
		});
		// The +2 offset puts the point inside the word's box rather than on its corner.
		ViewportLayout go = page.findItemAt(p.at("go")[0] + 2, p.at("go")[1] + 2);
		assertEquals("/next", go.getHref());
		assertNull(page.findItemAt(p.at("text")[0] + 2, p.at("text")[1] + 2));
		assertTrue(page.focusItem(go));
		page.showCurrent();
		ViewportLayout up = page.getItemRelative(1);
		assertEquals("#top", up.getHref());
		page.moveFocus(1);
		page.showCurrent();
		assertEquals("/next", entries.elementAt(0));
		assertSame(go, entries.elementAt(1));
		assertEquals("#top", entries.elementAt(2));
		// For the in-page link "#top", the value reported is the anchor item named top, which has
		// a label and no href, not the link that was focused.
		assertEquals("top", ((ViewportLayout) entries.elementAt(3)).getLabel());
		assertNull(((ViewportLayout) entries.elementAt(3)).getHref());
	}

	@Test
	public void imageWithoutBackgroundImage() throws Exception {
		// An image is given its size but draws no text, so only the word after it appears.
		assertEquals("ok", render("<body><img src=x.png width=10 height=10>ok</body>").words());
	}
}
