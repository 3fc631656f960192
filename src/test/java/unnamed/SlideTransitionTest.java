/*
 * Drives a SlideTransition on a headless screen purely through refresh calls. It appears at the
 * screen width and closes on threshold in steps that never grow, stopping exactly on it. It then
 * moves only downward, and the refresh after it leaves the screen hides it and empties its text.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SlideTransitionTest {
	@Test
	public void slidesUpToTheThresholdHoldsThenSlidesOutAndStops() throws Exception {
		WidgetTestSupport t = new WidgetTestSupport();
		SlideTransition s = new SlideTransition(t.screen, "messagepopup");
		s.threshold = 100;
		s.contentHeight = 170;
		s.duration = 0;
		s.text = "hello";
		s.refresh();
		assertTrue(s.isVisible());
		int y = s.getY();
		assertEquals(t.screen.getWidth(), y);
		// Steps shrink as the popup nears the threshold, where it stops exactly.
		int lastStep = Integer.MAX_VALUE;
		while (s.getY() > 100) {
			s.refresh();
			assertTrue(y - s.getY() <= lastStep);
			lastStep = y - s.getY();
			y = s.getY();
		}
		assertEquals(100, s.getY());
		Thread.sleep(5);
		// The cap of 100 refreshes ends the loop even if the popup never passes the screen height.
		for (int i = 0; i < 100 && s.getY() < t.screen.getHeight(); i++) {
			s.refresh();
			assertTrue(s.getY() >= y);
			y = s.getY();
		}
		assertTrue(s.isVisible());
		s.refresh();
		assertFalse(s.isVisible());
		assertEquals("", s.text);
	}
}
