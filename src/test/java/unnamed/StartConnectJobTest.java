package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Start and connect: the loading screen, the splash at the first request, then the skinned main
 * screen with the start page's title, squares and tabs; the arrow keys move the selection.
 */
public class StartConnectJobTest {
	@ClassRule
	public static StandInServerRule server = new StandInServerRule();

	/**
	 * Counts pixels whose RGB part equals rgb; the mask drops the alpha byte, so screenshot pixels
	 * match whatever their alpha.
	 */
	private static int count(int[] pixels, int rgb) {
		int n = 0;
		for (int i = 0; i < pixels.length; i++) {
			n += (pixels[i] & 0xFFFFFF) == rgb ? 1 : 0;
		}
		return n;
	}

	@Test
	public void startShowsLoadingSplashThenSkinnedStartPageAndKeysMove() throws Exception {
		final MidletHarness h;
		// holding the server's lock keeps the first batch unanswered meanwhile
		synchronized (server.server()) {
			h = MidletHarness.start(server, "index", null);
			assertTrue("no splash", MidletHarness.waitFor(new MidletHarness.Condition() {
				public boolean holds() {
					return h.current() instanceof SplashScreen;
				}
			}, 10000));
			assertTrue("no loading screen", MidletHarness.waitFor(new MidletHarness.Condition() {
				public boolean holds() {
					return h.current() == h.canvas();
				}
			}, 5000));
			assertFalse(h.canvas().hasListener());
			// black, with the 4x4 orange boxes
			assertTrue(MidletHarness.waitFor(new MidletHarness.Condition() {
				public boolean holds() throws Exception {
					int[] loading = h.screenshot();
					return count(loading, 0) > loading.length / 2 && count(loading, 0xFF9900) > 1000;
				}
			}, 5000));
		}
		// Leaving the synchronized block lets the server answer the held batch, so from here the
		// main screen can be built.
		final MainController ui = h.midlet.userInterface;
		assertTrue("no main screen", MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				return h.canvas().hasListener() && null != h.canvas().getKeyMap() && null != ui.squares[0].items
						&& ui.squares[0].getItemCount() > 0;
			}
		}, 20000));
		assertEquals("Vallalia stand-in: start", ui.titleBar.text);
		assertEquals(13, ui.squares[0].getItemCount());
		assertEquals("News", ui.squares[0].items.squares[0].getLabel());
		assertEquals(4, ui.squares[0].items.tabList.length);
		assertEquals("Start", ui.squares[0].items.tabList[0].text);
		assertTrue(ui.tabContent.visible && ui.tabContent.height > 0 && ui.titleBar.width > 0);
		// the next paint shows it
		assertTrue("the loading screen still shows", MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() throws Exception {
				int[] shot = h.screenshot();
				// The reverse of the loading check: under half black and fewer than 100 orange
				// pixels.
				return count(shot, 0) < shot.length / 2 && count(shot, 0xFF9900) < 100;
			}
		}, 5000));

		assertSame(ui.squares[0], h.canvas().getFocused());
		assertEquals(0, ui.squares[0].getSelectedIndex());
		h.press("RIGHT");
		assertTrue(MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				return 1 == ui.squares[0].getSelectedIndex();
			}
		}, 5000));
		h.press("LEFT");
		assertTrue(MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				return 0 == ui.squares[0].getSelectedIndex();
			}
		}, 5000));
		h.quit();
	}

	/** A message sent after the receiver's first look into the mailbox, before its wait, wakes it. */
	@Test
	public void aMessageSentBeforeTheWaitWakesTheReceiver() throws Exception {
		final Mailbox box = new Mailbox("test");
		box.register(null, 5);
		final Object[] got = new Object[1];
		Thread receiver = new Thread() {
			public void run() {
				got[0] = box.receive(0);
			}
		};
		// As a daemon, a receiver stuck in receive cannot keep the JVM alive after the test.
		receiver.setDaemon(true);
		// Holding box.lock while the receiver starts makes it block on that lock. The send happens
		// only once its state is BLOCKED, so receive must still pick the message up rather than
		// wait forever.
		synchronized (box.lock) {
			receiver.start();
			while (Thread.State.BLOCKED != receiver.getState()) {
				Thread.sleep(10);
			}
			box.send("CONFIGURATION");
		}
		// The bounded join keeps the test from hanging; a receiver that never woke leaves got[0]
		// null and the assertion fails.
		receiver.join(3000);
		assertEquals("CONFIGURATION", got[0]);
	}
}
