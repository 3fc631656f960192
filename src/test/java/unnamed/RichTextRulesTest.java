package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rich-text markup HtmlPageTest leaves out: italic, underline, hr, an unclosed tag, an empty named
 * anchor, line breaks, row spans, minimum sizes and the focus after a rebuild.
 */
public class RichTextRulesTest {

	@BeforeClass
	public static void device() {
		TestDevice.init();
	}

	@Test
	public void italicUnderlineAndRule() throws Exception {
		HtmlPageTest.Paper p = HtmlPageTest.render("<body><i>it</i> <u>un</u> <em>em</em><hr>after</body>");
		assertEquals("it|un|em|after", p.words());
		assertTrue(p.fontOf("it").isItalic() && !p.fontOf("it").isUnderlined());
		assertTrue(p.fontOf("un").isUnderlined() && !p.fontOf("un").isItalic());
		assertTrue(p.fontOf("em").isItalic());
		assertFalse(p.fontOf("after").isItalic());
		// the rule: a bar across the whole width between the lines
		int rules = 0;
		for (int i = 0; i < p.rects.size(); i++) {
			int[] r = (int[]) p.rects.elementAt(i);
			if (200 == r[2] && r[3] < 5 && r[1] > p.at("it")[1] && r[1] < p.at("after")[1]) {
				rules++;
			}
		}
		assertEquals(1, rules);
	}

	@Test
	public void unclosedTagEndsWithItsParagraphAndEmptyAnchorMarksWhatFollows() throws Exception {
		DocumentScreen page = HtmlPageTest.parse("<body><p>A <b>bold never closed<p>next<p><a name=end></a>The end</body>");
		HtmlPageTest.Paper p = HtmlPageTest.paint(page, 200);
		assertEquals("A|bold never closed|next|The end", p.words());
		assertTrue(p.fontOf("bold never closed").isBold());
		assertFalse(p.fontOf("next").isBold());
		assertTrue(p.at("next")[1] > p.at("A")[1]);
		// the place an in-page link "#end" scrolls to: the top of the line after the anchor
		page.rebuildItems();
		ViewportLayout end = (ViewportLayout) page.items.elementAt(0);
		assertEquals("end", end.getLabel());
		assertEquals(p.at("The end")[1], end.getAnchorY() >> 16);
	}

	@Test
	public void linesBreakInsideTheWidthWithoutRepeatsOrBlankLines() throws Exception {
		// a word wider than the line is cut where it still fits
		HtmlPageTest.Paper p = HtmlPageTest.paint(HtmlPageTest.parse("<body>abcdefghijklmnopqrstuvwxyz</body>"), 60);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < p.texts.size(); i++) {
			Object[] t = (Object[]) p.texts.elementAt(i);
			assertTrue(t[0] + " overflows", ((Font) t[2]).stringWidth((String) t[0]) <= 60);
			joined.append(t[0]);
		}
		assertEquals("abcdefghijklmnopqrstuvwxyz", joined.toString());
		// the line after a hyphen and a blank starts where the line before it ended
		assertEquals("aaaa-|bb-|cc", HtmlPageTest.paint(HtmlPageTest.parse("<body>aaaa- bb-cc</body>"), 28).words());
		// a break right after the widest line of a table cell leaves no empty line
		p = HtmlPageTest.render("<body><table><tr><td>a<br>b</table></body>");
		assertEquals(p.at("a")[1] + p.fontOf("a").getHeight(), p.at("b")[1]);
	}

	@Test
	public void rowSpansGrowTheirRowsAndEndWithTheTable() throws Exception {
		// four lines over three rows of one line: the rows grow by 2 px in all
		HtmlPageTest.Paper p = HtmlPageTest.render("<body><table><tr><td rowspan=3><div>a</div><div>b</div><div>c</div><div>d</div>"
				+ "<td>1<tr><td>2<tr><td>3</table>after</body>");
		// below the last line: its height, the cell's padding and margin
		assertTrue(p.at("after")[1] >= p.at("d")[1] + p.fontOf("d").getHeight() + 4);
		// spans past the last row and column
		assertEquals("a|b|after", HtmlPageTest.render("<body><table><tr><td rowspan=2>a<td>b</table>after</body>").words());
		assertEquals("a|b|c|after", HtmlPageTest.render("<body><table><tr><td rowspan=2>a<td>b<tr><td colspan=2>c</table>after</body>").words());
	}

	@Test
	public void minimumSizeTakesEachAxisInsetsAndAnEmptyLabelIsNoWidth() {
		BlockBox box = new BlockBox();
		box.getStyles().putInt("margin-left", 10);
		box.addChild(new TextLabel());
		assertEquals(10, box.measure(new FormatState(Font.getDefaultFont(), 0)));
	}

	@Test
	public void focusLeftPastTheEndByARebuildMovesNowhere() throws Exception {
		DocumentScreen page = HtmlPageTest.parse("<body><a href=a>a</a> <a href=b>b</a></body>");
		page.rebuildItems();
		assertTrue(page.focusItem((ViewportLayout) page.items.elementAt(1)));
		page.getChildren().removeAllElements();
		page.rebuildItems();
		assertNull(page.getItemRelative(-1));
		assertFalse(page.moveFocus(-1));
	}
}
