/*
 * Builds a GridMenu page with three tabs, then lays out and paints a TabBar over it and gives it
 * focus. It checks that RIGHT and LEFT wrap around the tabs, that FIRE queues a TAB_NAV event with
 * resourcePath plus the tab's link, and that a tap opens a tab.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TabBarTest {
	@Test
	public void leftAndRightCycleThroughTheTabsAndFireOrATapOpensOne() throws Exception {
		WidgetTestSupport t = new WidgetTestSupport();
		t.screen.state.keyMap = new KeyMapper(new Hashtable(), new Hashtable());
		GridMenu host = new GridMenu(t.screen, "microSquares");
		host.dispatcher = t.mailbox;
		host.resourcePath = "http://host/";
		host.items = new Page();
		host.items.tabList = new TabHandler[3];
		for (int i = 0; i < 3; i++) {
			TabHandler tab = host.items.tabList[i] = new TabHandler();
			tab.text = "T" + i;
			tab.link = "t" + i;
		}
		TabBar bar = new TabBar(t.screen, host, "tabContent");
		bar.width = 176;
		bar.height = 20;
		bar.reset();
		bar.paint(Image.createImage(176, 20).getGraphics());
		t.screen.pushItem(host, null);
		bar.setFocusBounds(null);
		assertSame(bar, t.screen.getFocused());
		// Focus starts on tab 0, so three RIGHT steps give 1, 2 and then wrap to 0; LEFT from 0
		// wraps to tab 2.
		String[] expected = { "t1", "t2", "t0" };
		for (int i = 0; i < 3; i++) {
			bar.handleKey(t.key(Canvas.RIGHT));
			bar.handleKey(t.key(Canvas.FIRE));
			assertEquals("http://host/" + expected[i], t.event(TabBar.TAB_NAV));
		}
		bar.handleKey(t.key(Canvas.LEFT));
		bar.handleKey(t.key(Canvas.FIRE));
		assertEquals("http://host/t2", t.event(TabBar.TAB_NAV));
		// a tap on the first tab's left end: no arrow is shown there
		Field f = TabBar.class.getDeclaredField("tabBounds");
		f.setAccessible(true);
		// Reflection reads the private bounds; one pixel right of the first tab's left edge lands
		// inside it.
		int x = ((int[][]) f.get(bar))[0][0] + 1;
		bar.pointerPressed(x, 10);
		bar.pointerReleased(x, 10);
		assertEquals("http://host/t0", t.event(TabBar.TAB_NAV));
	}
}
