/*
 * Drives a GameScreen from WidgetTestSupport with key codes and checks what reaches its Mailbox
 * and which widget ends up focused. keys builds a KeyMapper from four fixed code-to-name pairs
 * plus the setting pairs a test gives. A key press sends nothing until the screen's state has a
 * key map. Focus moves go through state.handleEvent with a TaggedValue of id 2, over
 * NavigationGroup trees that must first be linked with linkChildren and, for an inner group, a
 * parent.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

public class KeyNavigationTest {
	private static final int KEY_DOWN = -20, KEY_UP = -21, KEY_LEFT = -22, KEY_RIGHT = -23;
	private Mailbox box;
	private GameScreen screen;

	@Before
	public void setUp() throws Exception {
		WidgetTestSupport support = new WidgetTestSupport();
		box = support.mailbox;
		screen = support.screen;
	}

	private static KeyMapper keys(String[] values) {
		Hashtable names = new Hashtable();
		// Codes are keyed by their decimal string, so KEY_DOWN is stored under "-20".
		names.put("" + KEY_DOWN, "DOWN");
		names.put("" + KEY_UP, "UP");
		names.put("" + KEY_LEFT, "LEFT");
		names.put("" + KEY_RIGHT, "RIGHT");
		Hashtable settings = new Hashtable();
		// values alternates setting name and value; an odd length makes the last index read throw.
		for (int i = 0; i < values.length; i += 2) {
			settings.put(values[i], values[i + 1]);
		}
		return new KeyMapper(names, settings);
	}

	private int sentKeys() {
		int n = 0;
		// Drains the mailbox and requires every message to be a key message with id 2.
		for (Object o; null != (o = box.poll());) {
			assertEquals(2, ((TaggedValue) o).id);
			n++;
		}
		return n;
	}

	@Test
	public void keysWaitForTheKeyMapAndRespectTheRepeatLimit() throws Exception {
		screen.keyPressed(KEY_UP);
		assertEquals(0, sentKeys());
		// A repeat limit of 150 ms is set for DOWN only: both UP presses are sent, the second
		// quick DOWN is dropped, and a DOWN after 200 ms is sent again.
		screen.state.keyMap = keys(new String[] { "maxrepeat," + KEY_DOWN, "150" });
		screen.keyPressed(KEY_UP);
		screen.keyPressed(KEY_UP);
		assertEquals(2, sentKeys());
		screen.keyPressed(KEY_DOWN);
		screen.keyPressed(KEY_DOWN);
		assertEquals(1, sentKeys());
		Thread.sleep(200);
		screen.keyPressed(KEY_DOWN);
		assertEquals(1, sentKeys());
	}

	@Test
	public void directionKeysMoveBetweenWidgetGroups() {
		screen.hasPointer = false;
		screen.state.keyMap = keys(new String[0]);
		screen.state.listener = box;
		BaseScreen top = new BaseScreen(screen, "top"), mid = new BaseScreen(screen, "mid");
		BaseScreen b1 = new BaseScreen(screen, "b1"), b2 = new BaseScreen(screen, "b2"), b3 = new BaseScreen(screen, "b3");
		// As MainController builds them: a column holding two items and a row.
		NavigationGroup column = new NavigationGroup(0, "default");
		NavigationGroup row = new NavigationGroup(1, "default");
		column.addItem(top);
		column.addItem(mid);
		column.addGroup(row);
		row.addItem(b1);
		row.addItem(b2);
		row.addItem(b3);
		// Entering the row from above lands on b2, the selected item, not on b1.
		row.selected = b2;
		column.linkChildren();
		row.parent = column;
		row.linkChildren();

		// Focus starts on top.
		top.setFocusBounds(null);
		int[] path = { KEY_DOWN, KEY_DOWN, KEY_RIGHT, KEY_RIGHT, KEY_UP, KEY_LEFT, KEY_UP, KEY_UP };
		// Traced: DOWN to mid, DOWN into the row at b2, RIGHT to b3, RIGHT wraps to b1, UP to mid,
		// LEFT leaves mid focused, UP to top, UP wraps into the row at b2.
		BaseScreen[] expected = { mid, b2, b3, b1, mid, mid, top, b2 };
		for (int i = 0; i < path.length; i++) {
			screen.state.handleEvent(new TaggedValue(2, new Integer(path[i])), screen);
			assertSame("step " + i, expected[i], screen.getFocused());
		}
		// A hidden item is passed over.
		mid.visible = false;
		top.setFocusBounds(null);
		screen.state.handleEvent(new TaggedValue(2, new Integer(KEY_DOWN)), screen);
		assertSame(b2, screen.getFocused());
	}

	@Test
	public void onARimTouchScreenAKeyThatLeavesAButtonMovesTheFocusOnce() {
		screen.hasPointer = true;
		screen.state.keyMap = keys(new String[0]);
		screen.state.listener = box;
		final int[] keysOnB = { 0 };
		Control a = new Control(screen, "a");
		BaseScreen b = new BaseScreen(screen, "b") {
			public int[] handleKey(int keyCode) {
				keysOnB[0]++;
				return super.handleKey(keyCode);
			}
		};
		NavigationGroup column = new NavigationGroup(0, "default");
		column.addItem(a);
		column.addItem(b);
		column.linkChildren();
		a.setFocusBounds(null);
		// The flag is static, so it is reset in finally to keep it from leaking into other tests.
		Config.isRimDevice = true;
		try {
			screen.state.handleEvent(new TaggedValue(2, new Integer(KEY_DOWN)), screen);
		} finally {
			Config.isRimDevice = false;
		}
		assertSame(b, screen.getFocused());
		// Focus reached b while b's handleKey was never called for that key.
		assertEquals(0, keysOnB[0]);
	}
}
