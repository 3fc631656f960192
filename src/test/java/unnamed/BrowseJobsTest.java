package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;

import javax.microedition.lcdui.Alert;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Browsing as a user does it on MicroEmulator's default device (a touch screen)
 * against the stand-in site: keys, taps on the squares, tool-tip entries, tabs, buttons and the
 * settings menu. One MIDlet for the class; each test starts from the home button.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrowseJobsTest {
	@ClassRule
	public static StandInServerRule server = new StandInServerRule();
	private static final String START = "Vallalia stand-in: start";
	private static MidletHarness h;
	private static MainController ui;

	@BeforeClass
	public static void start() throws Exception {
		h = MidletHarness.start(server, "index", null);
		ui = h.midlet.userInterface;
		assertTrue("no start page", MidletHarness.waitFor(new MidletHarness.Condition() {
			public boolean holds() {
				// The start page counts as ready only once the garage grid (squares[1]) and the
				// promotion grid (squares[2]) have their items too, as later tests read both.
				return START.equals(ui.titleBar.text) && null != ui.squares[2].items && null != ui.squares[1].items;
			}
		}, 20000));
	}

	@AfterClass
	public static void stop() {
		if (null != h) {
			h.quit();
		}
	}

	private static void waitTitle(final String title) throws Exception {
		// Polls up to 10 seconds; the failure message shows the title actually shown.
		assertTrue("title " + ui.titleBar.text + " instead of " + title, MidletHarness.waitFor(h.titled(title), 10000));
		Thread.sleep(200);
	}

	private static void waitUntil(MidletHarness.Condition c) throws Exception {
		assertTrue(MidletHarness.waitFor(c, 10000));
	}

	private static void tap(int x, int y) throws Exception {
		h.canvas().pointerPressed(x, y);
		h.canvas().pointerReleased(x, y);
		Thread.sleep(150);
	}

	private static void tap(BaseScreen item) throws Exception {
		tap(item.x + item.width / 2, item.y + item.height / 2);
	}

	/** A tap on the cell at that position of the grid's page. */
	private static void tapCell(GridMenu g, int position) throws Exception {
		// The grid is centered in its widget, so the margins (width - gridWidth)/2 and (height -
		// gridHeight)/2 come first; then column = position % columns and row = position / columns,
		// each scaled by the cell size, plus half a cell. With 12 columns and cell 16, position 13
		// lands 1*16+8 = 24 pixels right of and 24 pixels below the grid's corner.
		int cell = g.layout.cellSize;
		tap(g.x + (g.width - g.layout.gridWidth) / 2 + position % g.layout.columns * cell + cell / 2,
				g.y + (g.height - g.layout.gridHeight) / 2 + position / g.layout.columns * cell + cell / 2);
	}

	private static void type(char key) throws Exception {
		h.canvas().keyPressed(key);
		h.canvas().keyReleased(key);
		Thread.sleep(150);
	}

	private static BaseScreen item(String type) {
		// Returns the first canvas item of that type in the canvas's order; a missing one fails
		// the test.
		for (int i = 0; i < h.canvas().items.size(); i++) {
			BaseScreen b = (BaseScreen) h.canvas().items.elementAt(i);
			if (b.getType().equals(type)) {
				return b;
			}
		}
		throw new AssertionError("no " + type);
	}

	/** The last GETURL but the promotion side channel. */
	private static void home() throws Exception {
		tap(ui.buttonHome);
		waitTitle(START);
	}

	private static void waitTooltip(final String title) throws Exception {
		waitUntil(new MidletHarness.Condition() {
			public boolean holds() {
				// Both the popup being shown and its text must match, so a hidden popup still
				// holding the wanted text does not count.
				return ui.tooltipController.getPopup().visible && title.equals(ui.tooltipController.getPopup().text);
			}
		});
	}

	private static void menu(String id) throws Exception {
		// The content button opens the settings menu; its entries are then canvas items found by
		// id.
		tap(ui.buttonContent);
		assertTrue(ui.settingsMenu.isVisible());
		tap(item(id));
	}

	@Test
	public void aArrowsLettersSelectAndPagesOfTheGrid() throws Exception {
		home();
		final GridMenu g = ui.squares[0];
		h.press("RIGHT");
		waitTooltip("Games");
		assertEquals(1, g.getSelectedIndex());
		// RIGHT from square 0 selected 1; LEFT then DOWN gives 12, which shows rows of 12 squares
		// here.
		h.press("LEFT");
		h.press("DOWN");
		waitTooltip("Account");
		assertEquals(12, g.getSelectedIndex());
		// A letter key selects a square whose title starts with it: w gives Weather, index 2.
		type('w');
		waitTooltip("Weather");
		// no square starts with q: the selection stays
		type('q');
		assertEquals(2, g.getSelectedIndex());
		h.press("SELECT");
		waitTitle("Weather");

		home();
		type('g');
		h.press("SELECT");
		waitTitle("Games");
		// 130 squares, 120 cells: the last cell of the first set goes to the next set
		assertEquals(132, g.getItemCount());
		int last = g.layout.pageSize - 1;
		// A first tap on a cell selects it and shows its tooltip; a second tap on the same cell
		// acts on it, here moving to the next set.
		tapCell(g, last);
		waitTooltip("Go to next set of Squares");
		tapCell(g, last);
		tapCell(g, 1);
		waitTooltip("Arcade 80");
		// Position 1 of the second set is index last + 2, that is pageSize + 1: the first set's
		// pageSize cells come before it.
		assertEquals(last + 2, g.getSelectedIndex());
		// the orange selection is painted on its cell of the second set
		Thread.sleep(300);
		int[] shot = h.screenshot();
		int cell = g.layout.cellSize;
		// The pixel 2 px inside the top-left corner of the cell in column 1, row 0, read from the
		// row-major screenshot as y * width + x.
		int px = shot[(g.y + (g.height - g.layout.gridHeight) / 2 + 2) * h.canvas().getWidth()
				+ g.x + (g.width - g.layout.gridWidth) / 2 + cell + 2];
		assertEquals(Integer.toHexString(px), 0xFF, px >> 16 & 0xFF);
		assertTrue(Integer.toHexString(px), (px >> 8 & 0xFF) > 0x70 && (px >> 8 & 0xFF) < 0x90 && (px & 0xFF) < 0x30);
		// Two taps on position 0 of the second set lead back to the first set, page 0.
		tapCell(g, 0);
		tapCell(g, 0);
		waitUntil(new MidletHarness.Condition() {
			public boolean holds() {
				return g.selection.page == 0;
			}
		});
	}

	@Test
	public void bToolTipActionsChangeMyStuffAndShare() throws Exception {
		home();
		final GridMenu garage = ui.squares[1];
		final int had = garage.getItemCount();
		h.press("RIGHT");
		waitTooltip("Games");
		// The tooltip's action entries are canvas items typed tooltipaction-0, tooltipaction-1 and
		// so on, in their order.
		BaseScreen add = item("tooltipaction-0");
		assertEquals("Add to My Stuff", add.text);
		tap(add);
		waitUntil(new MidletHarness.Condition() {
			public boolean holds() {
				return garage.getItemCount() == had + 1;
			}
		});
		String games = server.startUrl("games");
		// The square=? of the action becomes squaretitle and squarelink fields; ':' inside a value
		// is sent as %3A, as ':' separates the fields.
		assertEquals("action:add:mypage:squaretitle=Games:squarelink=" + games.replace(":", "%3A"), server.lastGet().get("url"));
		assertEquals("vallalia:home", server.lastGet().get("X_VALLALIA_ACTIONPAGE"));
		assertEquals("Games", garage.items.squares[had].getTitle());

		tapCell(garage, had);
		waitTooltip("Games");
		// The same square, now in My Stuff, offers Remove instead of Add.
		assertEquals("Remove from My Stuff", item("tooltipaction-0").text);
		tap(item("tooltipaction-0"));
		waitUntil(new MidletHarness.Condition() {
			public boolean holds() {
				return garage.getItemCount() == had;
			}
		});
		assertTrue(server.lastGet().get("url").startsWith("action:remove:garage:squaretitle=Games:squarelink="));

		// a title with ':' is escaped; a placeholder other than square=? is dropped
		ActionInfo odd = new ActionInfo();
		odd.setLabel("10:30 news");
		odd.setTarget(server.startUrl("news"));
		Control entry = new Control(h.canvas(), "x");
		// userData holds the ActionInfo and a pair of the grid and the action template, the shape
		// handleAction reads.
		entry.userData = new Object[] { odd, new Object[] { ui.squares[0], "action:add:mypage:square=?:other=?" } };
		ui.tooltipController.handleAction(entry);
		waitUntil(new MidletHarness.Condition() {
			public boolean holds() {
				return server.lastGet().get("url").contains("10%3A30");
			}
		});
		// The separator before the dropped :other=? stays, so the url ends with ':'.
		assertEquals("action:add:mypage:squaretitle=10%3A30 news:squarelink="
				+ server.startUrl("news").replace(":", "%3A") + ":", server.lastGet().get("url"));

		home();
		type('g');
		waitTooltip("Games");
		assertEquals("Share", item("tooltipaction-1").text);
		tap(item("tooltipaction-1"));
		waitTitle("Shared");
		assertEquals("vallalia:share", server.lastGet().get("url"));
		// Sharing sends the square's link and title as squaceshareurl and squacesharedescription.
		assertEquals(games, server.lastGet().get("squaceshareurl"));
		assertEquals("Games", server.lastGet().get("squacesharedescription"));
	}

	@Test
	public void cTabsMyStuffAndPromotion() throws Exception {
		home();
		// a tap first ends a message scrolling in the tab line (My Stuff's answers)
		if (null != ui.tabContent.getMessage()) {
			tap(ui.tabContent);
			Thread.sleep(300);
		}
		// tabBounds is private; reflection reads each tab's start and width relative to the tab
		// bar, and the tap goes to the middle of tab 1.
		Field f = TabBar.class.getDeclaredField("tabBounds");
		f.setAccessible(true);
		int[][] tabs = (int[][]) f.get(ui.tabContent);
		tap(ui.tabContent.x + tabs[1][0] + tabs[1][1] / 2, ui.tabContent.y + ui.tabContent.height / 2);
		waitTitle("News");
		assertEquals("TABLIST", server.lastGet().get("origin"));
		assertEquals("News", ui.squares[0].items.tabList[1].text);
		// Read again before tapping tab 2 rather than reusing the array from before the page
		// change.
		tabs = (int[][]) f.get(ui.tabContent);
		tap(ui.tabContent.x + tabs[2][0] + tabs[2][1] / 2, ui.tabContent.y + ui.tabContent.height / 2);
		waitTitle("Games");

		// My Stuff fills from the garage page the server pushes; its squares navigate
		final GridMenu garage = ui.squares[1];
		final int had = garage.getItemCount();
		// The bookmark entry adds the current page, Games, to My Stuff.
		menu(SettingsMenu.bookmarkId);
		waitUntil(new MidletHarness.Condition() {
			public boolean holds() {
				return garage.getItemCount() == had + 1;
			}
		});
		home();
		// Two taps: select, then open; the origin sent names the garage.
		tapCell(garage, had);
		tapCell(garage, had);
		waitTitle("Games");
		assertEquals("GARAGE", server.lastGet().get("origin"));

		GridMenu promo = ui.squares[2];
		assertEquals("Promoted: Weather", promo.items.squares[1].getTitle());
		// taps on a cell without a square do nothing
		int sent = server.server().getUrls().size();
		tapCell(promo, 5);
		tapCell(promo, 5);
		Thread.sleep(500);
		assertEquals(sent, server.server().getUrls().size());
		assertEquals("Games", ui.titleBar.text);
		tapCell(promo, 1);
		waitTooltip("Promoted: Weather");
		tapCell(promo, 1);
		waitTitle("Weather");
		assertEquals("PROMOTION", server.lastGet().get("origin"));
	}

	@Test
	public void dBackForwardSoftKeysHome() throws Exception {
		home();
		tapCell(ui.squares[0], 0);
		h.press("SELECT");
		waitTitle("News");
		h.press("RIGHT");
		h.press("RIGHT");
		waitTooltip("Science");
		h.press("SELECT");
		waitTitle("Science news");
		tap(ui.buttonBack);
		waitTitle("News");
		// Back restores the selection the page had, index 2.
		assertEquals(2, ui.squares[0].getSelectedIndex());
		tap(ui.buttonForward);
		waitTitle("Science news");
		// SOFT1 and SOFT2 act as back and forward, like the buttons.
		h.press("SOFT1");
		waitTitle("News");
		assertEquals(2, ui.squares[0].getSelectedIndex());
		h.press("SOFT2");
		waitTitle("Science news");
		tap(ui.buttonHome);
		waitTitle(START);
		assertEquals("vallalia:home", server.lastGet().get("url"));
		assertEquals("BUTTONHOME", server.lastGet().get("origin"));
		// back to a vallalia:home page comes from the cache: no GETURL, a LOGQUIETLY instead
		tapCell(ui.squares[0], 0);
		h.press("SELECT");
		waitTitle("News");
		// Counts urls and batches before Back, to show no url is sent and to find the batch that
		// follows.
		int sent = server.server().getUrls().size();
		int batches = server.server().batches().size();
		tap(ui.buttonBack);
		waitTitle(START);
		Thread.sleep(500);
		assertEquals(sent, server.server().getUrls().size());

		// back past the oldest page sends nothing
		for (int i = 0; i < 25 && !NavigationHistory.isAtEnd(); i++) {
			tap(ui.buttonBack);
			Thread.sleep(400);
		}
		assertTrue(NavigationHistory.isAtEnd());
		// the LOGQUIETLY went with the next batch
		assertTrue(server.server().batches().get(batches).contains("LOGQUIETLY"));
		Thread.sleep(1000);
		// One more Back at the end changes neither the urls sent nor the title.
		String title = ui.titleBar.text;
		sent = server.server().getUrls().size();
		tap(ui.buttonBack);
		Thread.sleep(1000);
		assertEquals(sent, server.server().getUrls().size());
		assertEquals(title, ui.titleBar.text);
	}

	@Test
	public void eSettingsMenu() throws Exception {
		home();
		tap(ui.buttonContent);
		assertTrue(ui.settingsMenu.isVisible());
		tap(item(SettingsMenu.closeId));
		assertFalse(ui.settingsMenu.isVisible());
		// closed with the button itself, the keys go back to the button
		tap(ui.buttonContent);
		// A second tap on the content button closes the menu it opened.
		tap(ui.buttonContent);
		assertFalse(ui.settingsMenu.isVisible());
		assertSame(ui.buttonContent, h.canvas().getFocused());

		tapCell(ui.squares[0], 0);
		h.press("SELECT");
		waitTitle("News");
		// The icon entry returns to the start url; the origin sent names the content button.
		menu(SettingsMenu.iconId);
		waitTitle(START);
		assertEquals(server.startUrl("index"), server.lastGet().get("url"));
		assertEquals("BUTTONCONTENT", server.lastGet().get("origin"));

		menu(SettingsMenu.shareId);
		waitTitle("Shared");
		assertEquals(server.startUrl("index"), server.lastGet().get("squaceshareurl"));
		assertEquals(START, server.lastGet().get("squacesharedescription"));

		menu(SettingsMenu.helpId);
		waitTitle("Help");
		assertEquals("vallalia:help", server.lastGet().get("url"));
		// over the rich text every entry keeps its white background: no page text in its padding
		tap(ui.buttonContent);
		int[] shot = h.screenshot();
		String[] ids = { SettingsMenu.iconId, SettingsMenu.bookmarkId, SettingsMenu.helpId, SettingsMenu.shareId,
				SettingsMenu.myAccountId, SettingsMenu.closeId };
		for (int i = 0; i < ids.length; i++) {
			BaseScreen entry = item(ids[i]);
			for (int y = entry.y; y < entry.y + entry.height; y++) {
				// Every pixel of the strip from the entry's left edge across its padding, over its
				// full height, must be opaque white.
				for (int x = entry.x; x < entry.x + entry.padding; x++) {
					assertEquals(ids[i] + " at " + x + "," + y, 0xFFFFFFFF, shot[y * h.canvas().getWidth() + x]);
				}
			}
		}
		// a vallalia: page cannot be shared: nothing is sent
		int sent = server.server().getUrls().size();
		// The menu is still open from the screenshot, so the share entry is tapped directly.
		tap(item(SettingsMenu.shareId));
		Thread.sleep(1000);
		assertEquals(sent, server.server().getUrls().size());
		assertEquals("Help", ui.titleBar.text);

		menu(SettingsMenu.myAccountId);
		waitTitle("My account");
		assertEquals("vallalia:userinfo", server.lastGet().get("url"));
		// The account page's content includes the client id the server holds.
		assertTrue(ui.squares[0].items.content.indexOf(server.server().client()) >= 0);

		final GridMenu garage = ui.squares[1];
		final int had = garage.getItemCount();
		home();
		menu(SettingsMenu.bookmarkId);
		waitUntil(new MidletHarness.Condition() {
			public boolean holds() {
				return garage.getItemCount() == had + 1;
			}
		});
		// The new garage square carries the start page's title.
		assertEquals(START, garage.items.squares[had].getTitle());
	}

	@Test
	public void fFollowALink() throws Exception {
		home();
		type('a');
		h.press("SELECT");
		waitTitle("Article");
		Map<String, String> get = server.lastGet();
		assertEquals(server.startUrl("article"), get.get("url"));
		assertEquals("MICROSQUARES", get.get("origin"));
		GridMenu g = ui.squares[0];
		// The GET reports the grid's columns x rows and cell size, the garage grid's columns x
		// rows, a 16x16 icon size and some rich-dimensions value.
		assertEquals(g.layout.columns + "x" + g.layout.rows, get.get("GridSize"));
		assertEquals(g.layout.cellSize + "x" + g.layout.cellSize, get.get("square-dimensions"));
		assertEquals("16x16", get.get("icon-dimensions"));
		assertEquals(ui.squares[1].layout.columns + "x" + ui.squares[1].layout.rows, get.get("GarageSize"));
		assertNotNull(get.get("rich-dimensions"));
		// an empty link is the page itself; a link without a url is not followed
		assertEquals(server.startUrl("article"), StringUtils.resolveUrl(server.startUrl("article"), ""));
		ui.getNotifier().openWithSource(null, VallaliaSender.squaceuiNavigate, "MICROSQUARES");

		home();
		type('x');
		h.press("SELECT");
		waitTitle("Not found");
		assertEquals(server.startUrl("nosuchpage"), server.lastGet().get("url"));
	}

	@Test
	public void gAppInfo() throws Exception {
		home();
		type('i');
		waitTooltip("App info");
		h.press("SELECT");
		waitUntil(new MidletHarness.Condition() {
			public boolean holds() {
				return h.current() instanceof Alert;
			}
		});
		Alert a = (Alert) h.current();
		assertEquals("MIDlet info", a.getTitle());
		// (?s) lets .* cross line breaks; the data counter may be any whole number of kb.
		assertTrue(a.getString(), a.getString().matches("(?s)MIDlet name: Vallalia.*Version: 1\\.0\\.0.*Supplier: Vallalia"
				+ ".*Session data counter: \\d+ kb.*"));
	}
}
