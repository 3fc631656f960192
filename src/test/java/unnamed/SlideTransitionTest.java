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
		int y = s.getHeight2();
		assertEquals(t.screen.getWidth(), y);
		// Steps shrink as the popup nears the threshold, where it stops exactly.
		int lastStep = Integer.MAX_VALUE;
		while (s.getHeight2() > 100) {
			s.refresh();
			assertTrue(y - s.getHeight2() <= lastStep);
			lastStep = y - s.getHeight2();
			y = s.getHeight2();
		}
		assertEquals(100, s.getHeight2());
		Thread.sleep(5);
		for (int i = 0; i < 100 && s.getHeight2() < t.screen.getHeight(); i++) {
			s.refresh();
			assertTrue(s.getHeight2() >= y);
			y = s.getHeight2();
		}
		assertTrue(s.isVisible());
		s.refresh();
		assertFalse(s.isVisible());
		assertEquals("", s.text);
	}
}
