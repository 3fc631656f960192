package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.ClassRule;
import org.junit.Test;

/**
 * Rich-text pages on the stand-in site's article: images, keys between links, a relative link,
 * an anchor jump on the long article (the scroll bar follows it, Up scrolls back), a drag that
 * scrolls, the rich-text back button, an in-page anchor and a refused mailto link.
 */
public class RichTextJobTest {
	@ClassRule
	public static StandInServerRule server = new StandInServerRule();
	private static MidletHarness h;
	private static MainController ui;

	/** Waits for the page with that title and number of anchors (links and names), laid out. */
	private static void waitPage(final String title, final int anchors) throws Exception {
		assertTrue("title " + ui.titleBar.text + " instead of " + title, MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() throws Exception {
				// the page opens after a paint has finished, and a paint lays it out
				h.screenshot();
				return title.equals(ui.titleBar.text) && ui.richTextView.visible && !ui.richTextDirty
						&& anchors == ui.richTextView.getPageCount();
			}
		}, 20000));
		h.screenshot();
	}

	/**
	 * DOWN, one press at a time, until the link at that index of the page's anchors has the focus.
	 * A press that comes while the page is laid out (again, when the garage comes after it) is lost:
	 * it is pressed again.
	 */
	private static void downTo(int index) throws Exception {
		final PageView view = ui.richTextView;
		for (int i = 0; i < 40 && view.getPageIndex() != index; i++) {
			final int at = view.getPageIndex();
			final int offset = view.getScrollOffset();
			h.press("DOWN");
			MidletHarness.waitFor(new MidletHarness.Condition() {
				public boolean holds() {
					return at != view.getPageIndex() || offset != view.getScrollOffset();
				}
			}, 2000);
		}
		assertEquals(index, view.getPageIndex());
	}

	@Test
	public void articleImagesLinksAnchorMailtoAndBack() throws Exception {
		h = MidletHarness.start(server, "article", null);
		ui = h.midlet.userInterface;
		final PageView view = ui.richTextView;
		waitPage("Article", 8);
		// the image the server pushed comes from the cache, the one it never sent is the broken image
		assertNotSame(view.getBackgroundImage(), view.loadImage("images/photo.png"));
		assertSame(view.getBackgroundImage(), view.loadImage("images/missing.png"));

		// anchors: lists, the absolute link, notes, /longread, #end, mailto, end, #lists; the keys
		// scroll down to the links below the view
		downTo(2);
		assertTrue(view.getScrollOffset() > 0);
		h.press("SELECT");
		waitPage("Notes on the article", 2);
		assertEquals(server.startUrl("article/notes"), server.lastGet().get("url"));

		// the long article's first link jumps to #middle: the scroll bar follows, Up scrolls back up
		downTo(1);
		h.press("SELECT");
		waitPage("Long article", 32);
		downTo(0);
		h.press("SELECT");
		assertTrue("no jump", MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				return view.getScrollOffset() > 0;
			}
		}, 5000));
		assertTrue(view.scrollBar.y > view.scrollBar.track.y);
		final int jumped = view.getScrollOffset();
		h.press("UP");
		assertTrue("Up did not scroll", MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				return view.getScrollOffset() < jumped;
			}
		}, 5000));
		// a drag up the page scrolls it down as far, and the scroll bar follows
		final int dragged = view.getScrollOffset() + 80;
		final int bar = view.scrollBar.y;
		h.canvas().pointerPressed(view.x + 20, view.y + 120);
		h.canvas().pointerDragged(view.x + 20, view.y + 80);
		h.canvas().pointerDragged(view.x + 20, view.y + 40);
		h.canvas().pointerReleased(view.x + 20, view.y + 40);
		assertTrue("drag did not scroll", MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				return view.getScrollOffset() == dragged;
			}
		}, 5000));
		assertTrue(view.scrollBar.y > bar);

		h.canvas().pointerPressed(ui.richTextBack.x + 2, ui.richTextBack.y + 2);
		h.canvas().pointerReleased(ui.richTextBack.x + 2, ui.richTextBack.y + 2);
		waitPage("Notes on the article", 2);
		h.canvas().pointerPressed(ui.richTextBack.x + 2, ui.richTextBack.y + 2);
		h.canvas().pointerReleased(ui.richTextBack.x + 2, ui.richTextBack.y + 2);
		waitPage("Article", 8);
		assertEquals("vallalia:initial", server.lastGet().get("url"));
		assertEquals("RICHTEXTCLOSE", server.lastGet().get("origin"));

		// #end scrolls down to its anchor and selects the link after it: mailto, which is refused
		downTo(4);
		int offset = view.getScrollOffset();
		int sent = server.server().getUrls().size();
		h.press("SELECT");
		assertTrue(MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				return 5 == view.getPageIndex();
			}
		}, 5000));
		assertTrue(view.getScrollOffset() > offset);
		h.press("SELECT");
		assertTrue(MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() throws Exception {
				return h.messages().indexOf("Neither Mailto nor javascript links are currently supported") >= 0;
			}
		}, 5000));
		Thread.sleep(500);
		assertEquals(sent, server.server().getUrls().size());
		h.quit();
	}
}
