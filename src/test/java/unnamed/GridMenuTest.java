package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GridMenuTest {
	private final WidgetTestSupport t;

	public GridMenuTest() throws Exception {
		t = new WidgetTestSupport();
	}

	/** A grid of columns x rows cells of 10 px holding squares linked "s0", "s1"... */
	private GridMenu grid(int squares, int columns, int rows) {
		GridMenu g = new GridMenu(t.screen, "microSquares");
		g.dispatcher = t.mailbox;
		g.resourcePath = "http://host/dir/";
		g.layout.columns = columns;
		g.layout.rows = rows;
		g.layout.cellSize = 10;
		g.layout.gridWidth = g.width = columns * 10;
		g.layout.gridHeight = g.height = rows * 10;
		g.layout.pageSize = columns * rows;
		Page p = new Page();
		p.squares = new ActionInfo[squares];
		for (int i = 0; i < squares; i++) {
			(p.squares[i] = new ActionInfo()).setTarget("s" + i);
		}
		p.squareCount = squares;
		g.items = p;
		return g;
	}

	@Test
	public void keysMoveTheCursorAndLeaveAtTheEdgeRows() {
		t.screen.hasPointer = false;
		GridMenu g = grid(6, 3, 2);
		g.setSelectedIndex(0);
		assertNull(g.handleKey(t.key(Canvas.RIGHT)));
		assertEquals(1, g.getSelectedIndex());
		// DOWN from the top row moves within the grid, DOWN from the bottom row leaves it.
		assertNull(g.handleKey(t.key(Canvas.DOWN)));
		assertEquals(4, g.getSelectedIndex());
		// the bounds handed on are those of the selected cell
		assertArrayEquals(new int[] { Canvas.DOWN, Canvas.DOWN, 10, 10, 20, 20 }, g.handleKey(t.key(Canvas.DOWN)));
		assertEquals(4, g.getSelectedIndex());
		assertNull(g.handleKey(t.key(Canvas.UP)));
		assertEquals(1, g.getSelectedIndex());
		assertNotNull(g.handleKey(t.key(Canvas.UP)));
		// Entering upwards lands on the last square of the page, downwards on the first.
		g.setFocusBounds(new int[] { Canvas.UP });
		assertEquals(5, g.getSelectedIndex());
		g.setFocusBounds(new int[] { Canvas.DOWN });
		assertEquals(0, g.getSelectedIndex());
	}

	@Test
	public void paginatorSquaresStepThroughThePages() {
		GridMenu g = grid(10, 2, 2);
		Page p = g.items;
		Paginator.paginate(p, g);
		// 10 squares at 4 a page: three page boundaries, each with a forward and a back square.
		assertEquals(16, p.squares.length);
		assertEquals("s9", p.squares[15].getLink());
		assertEquals(GridMenu.FORWARD_PREFIX + 3, p.squares[3].getLink());
		assertEquals(GridMenu.BACK_PREFIX + 0, p.squares[4].getLink());
		assertEquals("s3", p.squares[5].getLink());
		g.setSelectedIndex(3);
		g.activateSelected();
		assertEquals(4, g.getSelectedIndex());
		assertEquals(1, g.selection.page);
		// Moves wrap inside the page shown.
		g.handleKey(t.key(Canvas.LEFT));
		assertEquals(7, g.getSelectedIndex());
		g.setSelectedIndex(4);
		g.activateSelected();
		assertEquals(3, g.getSelectedIndex());
		assertEquals(0, g.selection.page);
		t.event(-1);
		g.setSelectedIndex(2);
		g.activateSelected();
		assertEquals("http://host/dir/s2", t.event(GridMenu.NAV_EVENT));
	}

	@Test
	public void aLetterJumpsToTheFirstMatchingSquareBeforeAnyChoice() {
		GridMenu g = grid(6, 3, 2);
		g.items.squares[3].setLabel("Weather");
		g.setIndex(-2);
		g.handleKey('w');
		assertEquals(3, g.getSelectedIndex());
	}

	@Test
	public void gridsWithoutControllerOrParentLayOutAndRowsKeepClearOfTheParent() throws Exception {
		t.screen.hasPointer = false;
		for (int type = 0; type < 3; type++) {
			GridMenu g = GridMenu.create(null, "squares", null, false, t.mailbox, null, type);
			g.screen = t.screen;
			g.width = 100;
			g.height = 41;
			g.updateLayout();
			assertTrue(g.layout.pageSize > 0);
		}
		// a grid 100 high at the top, its parent below at 150: a row of 12 more pixels still fits
		GridMenu g = grid(0, 1, 1);
		g.width = 176;
		g.height = 100;
		BaseScreen bar = new BaseScreen(t.screen, "bottomBar");
		bar.y = 150;
		Field f = GridMenu.class.getDeclaredField("parent");
		f.setAccessible(true);
		f.set(g, bar);
		g.updateLayout();
		assertEquals(9, g.layout.rows);
		bar.y = 100;
		g.updateLayout();
		assertEquals(8, g.layout.rows);
	}

	@Test
	public void aSecondTapOnTheSameSquareActivatesIt() {
		GridMenu g = grid(6, 3, 2);
		g.pointerPressed(15, 15);
		g.pointerReleased(15, 15);
		assertEquals(4, g.getSelectedIndex());
		assertNull(t.event(GridMenu.NAV_EVENT));
		g.pointerPressed(15, 15);
		g.pointerReleased(15, 15);
		assertEquals("http://host/dir/s4", t.event(GridMenu.NAV_EVENT));
	}
}
