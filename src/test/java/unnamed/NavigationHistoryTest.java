package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class NavigationHistoryTest {

	@Test
	public void backAndForwardWalkTheVisitedPages() {
		while (!NavigationHistory.isAtStart()) {
			NavigationHistory.goBack();
		}
		for (int i = 0; i < 25; i++) {
			NavigationHistory.clearForward();
			NavigationHistory.addEntry("http://s/" + i, "k" + i, -1, 0, new String[] { "q", "" + i });
		}
		// Newest first; only the last 20 are kept.
		assertEquals("http://s/24", NavigationHistory.getCurrentUrl());
		assertTrue(NavigationHistory.isAtStart());
		// The server's Back (goForward) moves to older pages, with their arguments.
		NavigationHistory.goForward();
		NavigationHistory.goForward();
		assertEquals("http://s/22", NavigationHistory.getCurrentUrl());
		assertEquals("22", NavigationHistory.getCurrentArgs()[1]);
		for (int i = 0; i < 30; i++) {
			NavigationHistory.goForward();
		}
		assertTrue(NavigationHistory.isAtEnd());
		assertEquals("http://s/5", NavigationHistory.getCurrentUrl());
		// Forward (goBack) returns toward the newest.
		NavigationHistory.goBack();
		assertEquals("http://s/6", NavigationHistory.getCurrentUrl());
		// Scroll position, state and result are kept per entry; a result is kept only in state 0.
		NavigationHistory.setCurrentScrollPosition(7);
		NavigationHistory.setCurrentState(0);
		NavigationHistory.setCurrentResult(3, new int[] { 9 });
		NavigationHistory.goBack();
		NavigationHistory.setCurrentState(2);
		NavigationHistory.setCurrentResult(4, new int[] { 1 });
		assertEquals(2, NavigationHistory.getCurrentState());
		assertEquals(-1, NavigationHistory.getCurrentResultCode());
		assertNull(NavigationHistory.getCurrentResultData());
		NavigationHistory.goForward();
		assertEquals(7, NavigationHistory.getCurrentScrollPosition());
		assertEquals(3, NavigationHistory.getCurrentResultCode());
		assertEquals(9, NavigationHistory.getCurrentResultData()[0]);
		// A new page visited from here drops the newer entries.
		NavigationHistory.clearForward();
		NavigationHistory.addEntry("http://s/new", "n", -1, 0, null);
		assertEquals("http://s/new", NavigationHistory.getCurrentUrl());
		assertTrue(NavigationHistory.isAtStart());
		NavigationHistory.goForward();
		assertEquals("http://s/6", NavigationHistory.getCurrentUrl());
	}
}
