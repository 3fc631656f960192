package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Server forms and search on the stand-in site: the generated form submitted, closed and
 * broken; searches with results, without results, empty, and closed.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FormSearchJobTest {
	@ClassRule
	public static StandInServerRule server = new StandInServerRule();
	/**
	 * Shared by both tests; the second test starts on whatever page the first one left.
	 */
	private static MidletHarness h;
	private static MainController ui;

	@BeforeClass
	public static void start() throws Exception {
		h = MidletHarness.start(server, "forms", null);
		ui = h.midlet.userInterface;
		// The start page must be showing before any test presses keys.
		waitTitle("Forms");
	}

	@AfterClass
	public static void stop() {
		if (null != h) {
			h.quit();
		}
	}

	private static void waitUntil(MidletHarness.Condition c) throws Exception {
		assertTrue(MidletHarness.waitFor(c, 10000));
	}

	private static void waitTitle(final String title) throws Exception {
		boolean ok = MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				// Both conditions are needed: the title can already match while a form is still on
				// screen.
				return title.equals(ui.titleBar.text) && h.current() == h.canvas();
			}
		}, 20000);
		// The failure names the current title, the screen shown and the GET URLs the server
		// logged, so it shows where navigation went.
		if (!ok) {
			fail("title " + ui.titleBar.text + " instead of " + title + ", showing " + h.current() + ", GETURLs "
					+ server.server().getUrls());
		}
		// Lets the page finish settling before the next input.
		Thread.sleep(300);
	}

	private static Form waitForm(final String title) throws Exception {
		waitUntil(new MidletHarness.Condition() {
			public boolean holds() {
				// shown, and done showing: a command before that races the screen switch
				return h.current() instanceof Form && title.equals(h.current().getTitle())
						&& h.current() == ScreenController.getCurrentDisplayable()
						&& 0 == h.midlet.getConnection().displayRetries;
			}
		});
		return (Form) h.current();
	}

	private static void tap(BaseScreen item) throws Exception {
		// Presses and releases at the item's centre; for example, x 10 and width 40 give 30.
		h.canvas().pointerPressed(item.x + item.width / 2, item.y + item.height / 2);
		h.canvas().pointerReleased(item.x + item.width / 2, item.y + item.height / 2);
		Thread.sleep(150);
	}

	/** Selects the square of the grid by its tool-tip title and opens it. */
	private static void open(String key, final String title) throws Exception {
		// Moves the grid cursor, then waits until the tool-tip shows the expected title before
		// SELECT, so the square that opens is known.
		h.press(key);
		waitUntil(new MidletHarness.Condition() {
			public boolean holds() {
				return ui.tooltipController.getPopup().visible && title.equals(ui.tooltipController.getPopup().text);
			}
		});
		h.press("SELECT");
	}

	@Test
	public void aServerFormSubmittedClosedAndBroken() throws Exception {
		open("RIGHT", "Small form");
		Form small = waitForm("Generated form");
		assertEquals("City", small.get(0).getLabel());
		((TextField) small.get(0)).setString("Oslo");
		h.fire("Submit");
		waitTitle("Form received");
		// The url parameter names the form handler; the form's own URL, its method and its fields
		// arrive as separate parameters.
		assertEquals("vallalia:form", server.lastGet().get("url"));
		assertEquals(server.startUrl("form-small"), server.lastGet().get("x_vallalia_form_url"));
		assertEquals("get", server.lastGet().get("x_vallalia_form_method"));
		assertEquals("Oslo", server.lastGet().get("x_vallalia_form_item_city"));
		assertEquals("form-small", server.lastGet().get("x_vallalia_form_item_from"));

		// back through the history to the forms page; the form with every field
		tap(ui.richTextBack);
		waitForm("Generated form");
		h.fire("Close");
		waitUntil(new MidletHarness.Condition() {
			public boolean holds() {
				return h.current() == h.canvas();
			}
		});
		// buttonBack then returns from the page to the forms grid.
		tap(ui.buttonBack);
		waitTitle("Forms");
		open("LEFT", "Every field");
		Form all = waitForm("Generated form");
		((TextField) all.get(1)).setString("Ann");
		((TextField) all.get(3)).setString("+4712345");
		h.fire("Submit");
		waitTitle("Form received");
		Map<String, String> get = server.lastGet();
		assertEquals(server.startUrl("form-all"), get.get("x_vallalia_form_url"));
		assertEquals("post", get.get("x_vallalia_form_method"));
		assertEquals("Ann", get.get("x_vallalia_form_item_name"));
		assertEquals("", get.get("x_vallalia_form_item_secret"));
		assertEquals("+4712345", get.get("x_vallalia_form_item_phone"));
		assertEquals("yes", get.get("x_vallalia_form_item_news"));
		assertEquals("large", get.get("x_vallalia_form_item_size"));
		assertEquals("green", get.get("x_vallalia_form_item_colour"));
		assertEquals("form-all", get.get("x_vallalia_form_item_page"));

		// a form closed without submitting sends nothing
		tap(ui.richTextBack);
		waitForm("Generated form");
		// The number of logged URLs before Close; the same number afterwards means Close sent
		// nothing.
		int sent = server.server().getUrls().size();
		h.fire("Close");
		Thread.sleep(500);
		assertSame(h.canvas(), h.current());
		assertEquals(sent, server.server().getUrls().size());

		tap(ui.buttonBack);
		waitTitle("Forms");
		// One more step right, then open's own RIGHT, reaches the broken form's square.
		h.press("RIGHT");
		open("RIGHT", "Broken form");
		// A form that cannot be built leaves the canvas showing and reports a message instead.
		waitUntil(new MidletHarness.Condition() {
			public boolean holds() throws Exception {
				return h.messages().indexOf("Could not display form.") >= 0;
			}
		});
		assertSame(h.canvas(), h.current());
	}

	private static void search(String text) throws Exception {
		// Each search starts from the search button and its form; Submit then sends the query.
		tap(ui.buttonSearch);
		Form form = waitForm("Search");
		((TextField) form.get(0)).setString(text);
		h.fire("Submit");
	}

	@Test
	public void bSearchWithAndWithoutResultsEmptyAndClosed() throws Exception {
		search("form");
		waitTitle("Search: form");
		assertEquals("vallalia:search", server.lastGet().get("url"));
		assertEquals("form", server.lastGet().get("query"));
		// Forms, Small form, Broken form
		assertEquals(3, ui.squares[0].getItemCount());
		assertTrue(ui.squares[0].visible);

		search("zebra");
		waitTitle("Search: zebra");
		assertEquals("zebra", server.lastGet().get("query"));
		// With no results, the rich text view is shown.
		assertTrue(ui.richTextView.visible);

		search("");
		// An empty query is still sent, and the title has no query part.
		waitTitle("Search");
		assertEquals("", server.lastGet().get("query"));

		tap(ui.buttonSearch);
		waitForm("Search");
		int sent = server.server().getUrls().size();
		h.fire("Close");
		Thread.sleep(500);
		assertSame(h.canvas(), h.current());
		assertEquals(sent, server.server().getUrls().size());
		// Closing leaves the title of the earlier empty search in place.
		assertEquals("Search", ui.titleBar.text);
	}
}
