/*
 * Draws a paged grid of squares taken from a Page, centred in this item's area, and turns key
 * presses and pointer touches into a selection kept in a SelectionCursor. updateLayout derives
 * columns, rows, grid size and page size from the cell size and item size, and paint, indexAt,
 * cursorBounds, pageOf and cellOf all depend on those values, so it has to run after a resize and
 * before drawing or hit testing. A touch selects a square, and a second release on the same square
 * of the same Page activates it. Activation either steps the selection for the forward and back
 * link prefixes, or sends a NAV_EVENT carrying the resolved link through the dispatcher. A
 * selection index of -1 means no square, and paint and activateSelected treat -2 as the first
 * square.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GridMenu extends BaseScreen {
	/**
	 * Event tag sent by activateSelected, with the resolved link string as its payload.
	 */
	public static final int NAV_EVENT = TaggedValue.intern("SQUACEML_NAV");
	/**
	 * Event tag sent whenever the selection is changed, with this grid as its payload.
	 */
	public static final int UPDATE_SELECTION_EVENT = TaggedValue.intern("SQUACEML_UPDATESELECTION");
	/**
	 * Links starting with either prefix step the selection by one square in list order and never
	 * navigate. Only the prefix is checked, so any text after it is ignored.
	 */
	public static String FORWARD_PREFIX = "vallalia:gridforward:";
	public static String BACK_PREFIX = "vallalia:gridback:";
	/**
	 * paint calls paintBackground only when this is set.
	 */
	boolean showBackground;
	/**
	 * The Page that was current at the last activation or release. It is compared by identity, so
	 * a repeat touch after the items are replaced selects the square again instead of activating
	 * it.
	 */
	private Page lastItems = null;
	/**
	 * With no font, the cell size stays 2 and labels use the platform default font.
	 */
	Font font = null;
	protected SelectionCursor selection = null;
	public Dimensions layout = new Dimensions();
	/**
	 * Base for resolving links and the background image. activateSelected does nothing with links
	 * while this is null, and no background loads while it is null or empty.
	 */
	public String resourcePath = null;
	public Page items = null;
	public Mailbox dispatcher;
	ImageLoader imageLoader;
	/**
	 * On a pointer screen it makes every arrow step by one in list order. Without a pointer it
	 * makes FIRE activate directly.
	 */
	public boolean wrapAround = false;
	/**
	 * The cached background, loaded at most once until resetBackground clears it.
	 */
	protected Image backgroundImage = null;
	/**
	 * Cleared after an OutOfMemoryError or by resetBackground, which stops any further load
	 * attempts.
	 */
	public boolean loadBackground = true;
	protected WidgetBand overlay = null;
	/**
	 * The item the grid must stay clear of. create passes the controller's bottom bar, and
	 * updateLayout checks against its y.
	 */
	private BaseScreen parent = null;

	// Fills the cells from start (inclusive) to end (exclusive), row by row
	private void paintRowRange(Graphics g,int color,int start,int end)
	{
		int startRow = start/layout.columns;
		int endRow = end/layout.columns;
		for(int row=startRow;row<=endRow;row++)
		{
			// Clamps the range to this row. With 5 columns, start 7 and end 13, row 1 fills
			// columns 2 to 5 and row 2 fills columns 0 to 3.
			int offsetRow = row*layout.columns;
			int from = start-offsetRow;
			if(from<0) from = 0;
			int to = end-offsetRow;
			if(to>layout.columns) to = layout.columns;

			from*=layout.cellSize;
			to*=layout.cellSize;

			this.screen.fillTranslucentRect(g,color,from,row*layout.cellSize,to-from,layout.cellSize);
		}
	}
	// Draws the stepped border line that starts at the given cell index
	private void paintRowBar(Graphics g, int color, int index)
	{
		// Example with 5 columns, cellSize 10 and index 7: row 1, column 2, top 10, bottom 20,
		// start 20, end 50. A line runs along y 20 under columns 0 and 1, rises at x 20, then runs
		// along y 10 to the grid's right edge, splitting the cells before the index from those
		// after it.
		int row = index/layout.columns;
		int column = index-layout.columns*row;
		int top = row*layout.cellSize;
		int bottom = (row+1)*layout.cellSize;
		int start = column*layout.cellSize;
		int end = layout.columns*layout.cellSize;
		g.setColor(color);
		if(start!=0)
		{
			g.fillRect(0,bottom,start,1);
			if(bottom!=top) g.fillRect(start,top+1,1,bottom-top);
		}
		if(end-start!=0)
		{
			g.fillRect(start,top,end-start,1);
		}
		
	}
	/**
	 * Steps run in order: background, translate to the centred grid origin, tints, square colours
	 * and labels for the current page, the selection highlight, grid lines drawn on top, then
	 * translate back so the caller's origin is restored.
	 */
	public final void paint(Graphics g) {
		Page items = this.items;
		int xPos = (this.width-layout.gridWidth) / 2;
		int yPos = (this.height-layout.gridHeight) / 2;
		int start = 0;
		int end = 0;
		g.setColor(0);
		if(showBackground) paintBackground(g, items);
		g.translate(xPos, yPos);
		g.setColor(0x3F3F3F);
		if (items != null)
		{
			if(items.squares != null && 0<layout.columns && 0<layout.rows)
			{
				// Red tint over list positions from squareCount up to the list length. Faint white
				// then covers positions past the list, up to the grid's capacity.
				paintRowRange(g,0x60FF0000,items.squareCount,items.squares.length);
				paintRowRange(g,0x18FFFFFF,items.squares.length,layout.columns*layout.rows);
				
				int squareIndex = start = selection.page*layout.pageSize;
				// Walks the squares of the current page only, stopping at the list end, at the
				// page end, or at the first null square.
				while(squareIndex < items.squares.length && squareIndex < start+layout.pageSize && items.squares[squareIndex]!=null)
				{
					// Maps a list index to a position on the page, for example 23 to 3 with
					// pageSize 20.
					int cell = cellOf(squareIndex);
					// A non-null int value is used directly as an ARGB fill colour for that cell.
					if(items.squares[squareIndex].getIntValue() != null)
					{
						paintRowRange(g,items.squares[squareIndex].getIntValue().intValue(),cell,cell+1);
					}
					if(items.squares[squareIndex].getActionId() != -1)
					{
						paintItemLabel(g, cell, squareIndex, items);
					}
					squareIndex++;
				}
			}
	
		}
		
		start = selection.index;
		if(start == -2) start = 0;
		// end now holds the page cell of the selected square. A selection of -1 skips both the
		// highlight and the label.
		end = cellOf(start);
		if(items !=null && start != -1)
		{
			paintRowRange(g,0xF0FF8000,end,end+1);
			if(items.squares!=null && start<items.squares.length && items.squares[start]!=null && items.squares[start].getActionId() != -1)
			{
				paintItemLabel(g, end, start, items);
			}
		}
		paintGrid(g, items);
		g.translate(-xPos, -yPos);
	}

	/**
	 * Turns screen coordinates into a page position. Points outside the grid are clamped to its
	 * edges, and the caller adds the page offset. Example: width 100, gridWidth 90, cellSize 10
	 * gives xPos 5, so x 27 lands in column 2.
	 */
	private int indexAt(int x, int y) {
		int xPos = (this.width-layout.gridWidth) / 2;
		int yPos = (this.height-layout.gridHeight) / 2;
		int atX = x-xPos;
		int atY = y-yPos;
		if (atX < 0) atX = 0;
		if (atY < 0) atY = 0;
		if (atX >= layout.gridWidth) atX = layout.gridWidth;
		if (atY >= layout.gridHeight) atY = layout.gridHeight;
		int index = atX/layout.cellSize+layout.columns*(atY/layout.cellSize);
		if (items != null) {
			// Returns -1 when there are no items, or when the page position is not below the list
			// length.
			if (items.squares != null) if (index >= items.squares.length) return -1;
		}
		else index = -1;
		return index;
	}

	public final int getSelectedIndex() {
		if (null != items) return selection.index;
		return -1;
	}

	public final int getItemCount() {
		if (null != items)if (null != items.squares) return items.squares.length;
		return -1;
	}

	/**
	 * A value of -1 is ignored. Otherwise the page follows the index, and listeners hear about the
	 * change only after the cursor has been updated.
	 */
	public final void setSelectedIndex(int index) {
		if (items != null) if (index != -1)
		{
			this.selection.page = pageOf(index);
			if (this.selection.page < 0) this.selection.page = 0;
			this.selection.index = index;
			this.dispatcher.send(new TaggedValue(GridMenu.UPDATE_SELECTION_EVENT, this));
			// Moving to a different square clears lastIndex, so the next touch on it selects
			// rather than activates.
			if (this.selection.lastIndex != index) this.selection.lastIndex = -1;
		}
	}

	/**
	 * With ignoreNotFound set, -1 clears the selection without sending an event. Without it, -1
	 * leaves the selection unchanged.
	 */
	public final void setSelection(int index, boolean ignoreNotFound) {
		if (ignoreNotFound) if (-1 == index)
		{
			this.selection.index = -1;
			return;
		}
		if (-1 != index) this.setSelectedIndex(index);

	}

	/**
	 * Sets the index only, with no page change, no event and no lastIndex handling.
	 */
	public final void setIndex(int index) {
		this.selection.index = index;
	}

	/**
	 * Example: page 2, pageSize 12 and a touch on cell 5 select square 29. It is ignored when that
	 * index lies past the list.
	 */
	private void selectAt(int x, int y) {
		int index = indexAt(x, y);
		if (items != null) if (items.squares != null) if (index != -1)
		{
			if (this.selection.page > 0) index += this.selection.page*layout.pageSize;
			if (index < items.squares.length)
			this.setSelectedIndex(index);
		}
	}

	/**
	 * Press and drag only select. Activation happens on release.
	 */
	public final void pointerPressed(int x, int y) {
		selectAt(x, y);
	}

	public final void pointerDragged(int x, int y) {
		selectAt(x, y);
	}

	public final void activateSelected() {
		Page items = this.items;
		// An unchosen selection (-2) becomes the first square when the list is non-empty.
		if (this.selection.index == -2) if (null != items) if (null != items.squares) if (items.squares.length > 0) this.selection.index = 0;
		int selectedItem = this.selection.index;
		if (items != null) {
			// When there is no base path or no square at the index, nothing is sent, but lastIndex
			// and lastItems are still recorded below.
			if (resourcePath != null && null != items.getSquare(selectedItem)) {
				String link = items.getSquare(selectedItem).getLink();
				if(null == link) return;
				if(link.length()<=0) return;
				// Links with these prefixes step the selection instead of navigating, and they
				// return before lastIndex is recorded.
				if(link.startsWith(FORWARD_PREFIX))
				{
					SelectionCursor menuSelect = this.selection;
					int dist = 1;
					Page target = menuSelect.owner.items;
					int length = target.squares.length;
					if(null != target)
					{
						if(target.squares != null && length > 0)
						{
							// Example with 5 squares: index 4 becomes (4+1+5)%5 = 0, which wraps
							// to the first square. With a single square dist is 0, so the index
							// stays.
							dist = 1%length;
							menuSelect.index+= dist+length;
							menuSelect.index%=length;
							menuSelect.owner.screen.requestPaint(true);
							menuSelect.lastIndex = menuSelect.index;
						}
					}
					// The page is recomputed so that paint shows the page holding the new index.
					menuSelect.page = menuSelect.owner.pageOf(menuSelect.index);
					this.screen.requestPaint(true);
					return;
				}
				else if(link.startsWith(BACK_PREFIX))
				{
					SelectionCursor menuSelect = this.selection;
					int dist = 1;
					Page target = menuSelect.owner.items;
					int length = target.squares.length;
					if(null != target)
					{
						if(target.squares != null && length > 0)
						{
							dist = 1%length;
							// Adding the length before subtracting keeps the value non-negative.
							// Example with 5 squares: index 0 becomes (0+5-1)%5 = 4.
							menuSelect.index+=length;
							menuSelect.index-=dist;
							menuSelect.index%=length;
							menuSelect.owner.screen.requestPaint(true);
							menuSelect.lastIndex = menuSelect.index;
						}
					}
					menuSelect.page = menuSelect.owner.pageOf(menuSelect.index);
					this.screen.requestPaint(true);
					return;
				}
				else
				{
					// The link is resolved against resourcePath before it is sent.
					link = StringUtils.resolveUrl(resourcePath,link);
					dispatcher.send(new TaggedValue(GridMenu.NAV_EVENT, link));
				}
			}
			// Recording the square and page lets pointerReleased recognise a repeated touch.
			this.selection.lastIndex = selectedItem;
			lastItems = items;
		}
	}

	/**
	 * A release on the same square, with the same Page as the previous release or activation,
	 * activates it. Any other release only moves the selection there.
	 */
	public final void pointerReleased(int x, int y) {
		int index = indexAt(x, y);
		if (items != null) if (index != -1)
		{
			index += layout.pageSize*this.selection.page;
			if (items != null)if (items.squares != null)if (index < items.squares.length)
			{
				this.selection.index = index;
				if (this.selection.lastIndex == this.selection.index && lastItems == items)
				{
					// This else pairs with the length check, so the block below runs only when the
					// list holds exactly one square.
					if (null != items) if (items.squares != null) if (items.squares.length > 1)activateSelected();
					else if (items.squares.length == 1)
					{
						GameScreen gameScreen = this.screen;
						if (gameScreen.focus != null) {
							GridMenu itemMenu;
							Integer menuIndex;
							SelectableItem focus = gameScreen.focus;
							// userData holds this grid and a square index. Activation happens only
							// when the visible focus is this grid at square 0. Otherwise square 0
							// is selected and announced.
							if (focus.userData != null) {
								itemMenu = (GridMenu) ((Object[]) focus.userData)[0];
								menuIndex = (Integer) ((Object[]) focus.userData)[1];
								if (this.equals(itemMenu) && menuIndex.intValue() == 0 && focus.visible) this.activateSelected();
								else if (null != items.getSquare(0))
								{
									this.selection.index = 0;
									this.dispatcher.send(new TaggedValue(UPDATE_SELECTION_EVENT, this));
								}
							}
						}
					}
				}
				// Recorded for every accepted release, so the next release on the same square
				// counts as a repeat.
				this.selection.lastIndex = this.selection.index;
				lastItems = items;
			}
		}
	}

	/**
	 * Private, and reached only through create. The font height sets the cell size, as the comment
	 * below describes.
	 */
	private GridMenu(MainController controller, String type, Font font, boolean showBackground, Mailbox mailbox, ImageLoader loader, BaseScreen parent) {

		this.selection = SelectionCursor.create(this);
		this.type = type;
		if (null != controller) this.screen = controller.rootPanel;
		this.font = font;
		this.showBackground = showBackground;
		// The cell size is 2 when no font is given. With a font, a pointer screen adds 2 pixels
		// to the font height.
		this.layout.cellSize = 2;
		this.dispatcher = mailbox;
		this.imageLoader = loader;
		this.parent = parent;
		if (null != this.screen && this.screen.hasPointer) {
			if (font != null) this.layout.cellSize = font.getHeight()+2;
		}
		else if (font != null) this.layout.cellSize = font.getHeight();
	}

	/**
	 * A targetType of 2 builds an AlternateGridMenu and 1 builds a TextItem on the root panel. Any
	 * other value builds a plain grid that uses the controller's bottom bar as its parent.
	 */
	public static GridMenu create(final MainController controller, String type, Font font, boolean showBackground, Mailbox mailbox, ImageLoader loader, final int targetType) {
		if (targetType == 2) {
			return new AlternateGridMenu(
					controller, type, font, showBackground, mailbox, loader);
		}
		if (targetType == 1) {
			if (null == controller) return new TextItem(null, type, font, showBackground, mailbox, loader);
			else return new TextItem(controller.rootPanel, type, font, showBackground, mailbox, loader);
		}
		if (null == controller) return new GridMenu(controller, type, font, showBackground, mailbox, loader, null);
		else return new GridMenu(controller, type, font, showBackground, mailbox, loader, controller.bottomBar);
	}

	/**
	 * Sets only the base fields and the selection cursor. Font, dispatcher, loader and parent stay
	 * null.
	 */
	public GridMenu(GameScreen screen,String type)
	{
		super(screen,type);
		this.selection = SelectionCursor.create(this);
	}
	/**
	 * Positive key codes run a search by character unless Config.keySearchDisabled is set. Other
	 * codes map to game actions. It returns bounds when focus should leave the grid, and null
	 * otherwise.
	 */
	public final int[] handleKey(int keyCode) {
		Page items = this.items;
		if(keyCode>0 && (Config.keySearchDisabled==false))
		{
			if (items != null) {
				if (items.squares != null) {
					// Jump to the next square whose key or label starts with the typed character
					char key = Character.toLowerCase((char) keyCode);
					int index = this.selection.index;
					int stopIndex = index;
					int distance = 1;
					if(stopIndex<0)
					{
						// -2 (nothing chosen yet) scans from the first square like -1.
						index = -1;
						stopIndex = 0;
						distance++;
					}
					// Checks each square once, starting after the current one and ending on it.
					// Example with 5 squares and selection 3: it checks 4, 0, 1, 2, 3. If nothing
					// matches, the index ends where it started.
					while (distance > 0 || stopIndex != index)
					{
						distance--;
						if(distance<0) distance = 0;
						if(items.squares.length>0) index = (index+1) % items.squares.length;
						int squareIndex = index;
						if(index<0) squareIndex = 0;
						int code;
						// A square matches when its action id, read as a character, or the first
						// letter of its label equals the typed key, ignoring case.
						if ((code = items.getSquare(squareIndex).getActionId()) != -1 && Character.toLowerCase((char) code) == key
								|| items.getSquare(squareIndex).getLabel().length() > 0
								&& Character.toLowerCase(items.getSquare(squareIndex).getLabel().charAt(0)) == key)
						{
							break;
						}
					}
					this.setSelectedIndex(index);
					this.screen.requestPaint(true);
					return null;
				}
			}
			return null;
		}
		int action = this.screen.getGameAction(keyCode);
		// On pointer screens, arrows always move inside the grid. Without wrapAround, UP and DOWN
		// step a whole row, which is columns squares.
		if (this.screen.hasPointer) {
			switch (action) {
			case Canvas.UP:
			case Canvas.LEFT:
			case Canvas.RIGHT:
			case Canvas.DOWN:
			{
				int dist = 1;
				if (wrapAround) {
					dist = Canvas.UP == action ? -1 : 1;
				}
				else switch (action) {
				case Canvas.UP:
					dist = -layout.columns;
					break;
				case Canvas.LEFT:
					dist = -1;
					break;
				case Canvas.RIGHT:
					dist = 1;
					break;
				case Canvas.DOWN:
					dist = layout.columns;
					break;
				}
				this.selection.move(dist,false, true, items);
				this.screen.requestPaint(true);
				break;
			}

			// Hides any tooltip before activating.
			case Canvas.FIRE: {
				this.dispatcher.send(new TaggedValue(
						MainController.TOOLTIP_SELECT_CODE, "HIDE_TOOLTIP"));
				this.activateSelected();
			}
			break;
			}
		}
		else {
			switch (action) {
			case Canvas.UP:
			case Canvas.LEFT:
			case Canvas.RIGHT:
			case Canvas.DOWN:
			{
				// Pressing UP on the top row or DOWN on the bottom row, or either key with an
				// empty list, hands focus out through the returned bounds.
				int[] edge = this.edgeFocusRegion(action);
				if (null != edge) return edge;
				int dist = -layout.columns;
				switch (action) {
				case Canvas.LEFT:
					dist = -1;
					break;
				case Canvas.RIGHT:
					dist = 1;
					break;
				case Canvas.DOWN:
					dist = layout.columns;
					break;
				}
				// When move returns true and items exist, the cursor bounds go back to the caller.
				// Otherwise the new cursor rectangle is pushed to the screen.
				if (this.selection.move(dist,false, true, items))
				{
					if (items != null)
					{
						return this.cursorBounds(action);
					}
				}
				else this.notifyCursor();
				this.screen.requestPaint(true);
				break;
			}
			case Canvas.FIRE: {
					if(wrapAround) this.activateSelected();
					else
					{
						// A visible focus receives a tooltip-select event. A hidden focus only
						// re-applies the current index, which sends the update event again.
						if(null != this.screen.focus && this.screen.focus.visible) this.dispatcher.send(new TaggedValue(MainController.TOOLTIP_SELECT_CODE, this));
						else if(null != this.screen.focus) this.setSelectedIndex(this.selection.index);
					}
					this.screen.requestPaint(true);
				}
				break;
			}
		}
		return null;
	}

	/**
	 * Handles UP and DOWN only. LEFT, RIGHT and any other action always return null.
	 */
	public int[] edgeFocusRegion(int direction) {
		if (Canvas.UP == direction) {
			if (selection.isOnTopRow()) return this.cursorBounds(direction);
			else if (null != items) {
				if (null != items.squares) {
					if (0 == items.squares.length)
					return this.cursorBounds(direction);
				}
			}
		}
		else if (Canvas.DOWN == direction) {
			if (selection.isOnBottomRow()) return this.cursorBounds(direction);
			else if (null != items) {
				if (null != items.squares) {
					if (0 == items.squares.length)
					return this.cursorBounds(direction);
				}
			}
		}
		return null;
	}

	/**
	 * Returns the direction twice, then left, top, right and bottom of the selected cell in screen
	 * coordinates. Example: x 0, xPos 5, column 2 and cellSize 10 give left 25 and right 35.
	 */
	protected final int[] cursorBounds(int direction) {
		if(0>=layout.columns) return null;
		int xPos = (this.width-layout.gridWidth) / 2;
		int yPos = (this.height-layout.gridHeight) / 2;
		int focusIndex = selection.index;
		focusIndex = cellOf(focusIndex);
		int focusRow = focusIndex / layout.columns;
		int focusCol = focusIndex - focusRow*layout.columns;
		int[] bounds = new int[] { direction, direction, this.x + xPos +
			focusCol*layout.cellSize, this.y + yPos + focusRow*layout.cellSize,
			this.x + xPos + (focusCol*layout.cellSize + layout.cellSize),
			this.y + yPos + (focusRow*layout.cellSize + layout.cellSize)};
		return bounds;
	}

	/**
	 * Pushes the same cell rectangle as cursorBounds, without the direction entries.
	 */
	public final void notifyCursor() {
		Page items = this.items;
		if (items != null) {
			if (items.squares != null) {
				int xPos = (this.width-layout.gridWidth) / 2;

				int yPos = (this.height-layout.gridHeight) / 2;
				int focusIndex = cellOf(this.selection.index);
				if(0 >= layout.columns) return;
				int row = focusIndex / layout.columns;
				int column = focusIndex - layout.columns*row;
				int[] cursorBounds = new int[] {this.x + xPos + column*layout.cellSize,
					this.y + yPos + row*layout.cellSize,
					this.x + xPos + column*layout.cellSize + layout.cellSize,
					this.y + yPos + row*layout.cellSize + layout.cellSize};
				this.screen.pushItem(this, cursorBounds);
			}
		}
	}

	public void setFocusBounds(int[] direction) {
		// The old push is cleared first, and notifyCursor pushes the new rectangle at the end,
		// even when direction is null.
		this.screen.pushItem(this, null);
		Page items = this.items;
		if (items != null && direction != null) {
			if (items.squares != null) {
				// UP selects the last square of the current page, clamped to the list:
				// pageSize 12 and page 1 give 23, or 19 with 20 squares. DOWN selects
				// the first square.
				if (Canvas.UP == direction[0]) {
					new StringBuffer().append("<setFocus> offsetWindow").append(this.selection.page).toString();
					int index = this.selection.page*layout.pageSize-1+layout.pageSize;
					if (index >= items.squares.length) index = items.squares.length-1;
					this.selection.index = index;
				}
				else if (Canvas.DOWN == direction[0])this.selection.index = 0;
			}
		}
		this.notifyCursor();
	}

	/**
	 * Only a visible grid matches, and case is ignored.
	 */
	public final boolean matchesName(String search) {
		if (this.visible) if (name.equalsIgnoreCase(search)) return true;
		return false;
	}

	public final boolean drawsFocusFrame() {
		return false;
	}

	/**
	 * Also turns off loading, so paintBackground will not fetch the image again.
	 */
	public final void resetBackground() {
		this.backgroundImage = null;
		this.loadBackground = false;
		if (null != this.overlay)this.overlay.image = null;
	}

	/**
	 * Both helpers return 0 while pageSize is not positive, which is the case before updateLayout
	 * runs. Example with pageSize 12: index 29 gives page 2 and cell 5.
	 */
	public final int pageOf(int index) {
		if(0>=layout.pageSize) return 0;
		if(0>index) return 0;
		return index/layout.pageSize;
	}

	public final int cellOf(int index) {
		if(0>=layout.pageSize) return 0;
		// Java's remainder keeps the sign, so cellOf(-1) returns -1.
		return index%layout.pageSize;
	}

	public final void setOverlay(WidgetBand overlay) {
		this.overlay = overlay;
	}

	protected void paintGrid(Graphics g, Page page) {
		g.setColor(0x3F3F3F);
		// Lines fall every cellSize pixels, including both outer edges.
		for (int x = 0; x <= layout.gridWidth; x += layout.cellSize) {
			g.fillRect(x, 0, 1, layout.gridHeight);
		}
		for (int y = 0; y <= layout.gridHeight; y += layout.cellSize) {
			g.fillRect(0, y, layout.gridWidth, 1);
		}
		if(page != null)
		{
			if(page.squares != null)
			{
				// Red step line at squareCount and grey step line at the list end, the same
				// boundaries that paint tints.
				paintRowBar(g,0x80FF0000,page.squareCount);
				paintRowBar(g,0x7F7F7F,page.squares.length);
			}
		}
	}

	private void paintItemLabel(Graphics g, int column, int index, Page page) {
		// column is a page position, while index addresses page.squares.
		int row = column / layout.columns;
		column = column - row*layout.columns;
		// The label is horizontally centred in the cell.
		int xPos = layout.cellSize*column;
		int yPos = layout.cellSize*row;
		if (Config.adjustGlyphBaseline) {
			if (null != this.font) {
				// Moves the glyph by half the gap between font height and baseline. Height 16 with
				// baseline 13 gives 1 pixel: up when drawing into a buffer without forceGlyphDown,
				// down otherwise.
				if (this.screen.useBuffer && !Config.forceGlyphDown) yPos -= (font.getHeight()-font.getBaselinePosition())/2;
				else yPos += (this.font.getHeight()-this.font.getBaselinePosition())/2;
			}
		}
		g.setColor(0xFFFFFF);
		// A grid made without a font (the garage) draws in the default font, as setFont(null)
		// means in MIDP; MicroEmulator's setFont throws on null.
		g.setFont(null != this.font ? this.font : Font.getDefaultFont());
		g.drawChar((char) page.squares[index].getActionId(),
			xPos+layout.cellSize/2, yPos+1, Graphics.HCENTER|Graphics.TOP);
	}

	protected void paintBackground(Graphics g, Page page) {
		// Clears the whole item with the current colour, which paint sets to black beforehand.
		g.fillRect(0, 0, this.width, this.height);
		if ((page != null))
		{
			if (page.bgImage != null)
			{
				if (page.bgImage.length() > 0)
				{
					if (this.resourcePath != null)
					{
						if (this.resourcePath.length() > 0)
						{
							if (this.backgroundImage == null)
							{
								if (this.loadBackground)
								{
									String imageName = StringUtils.resolveUrl(
										this.resourcePath, page.bgImage);
									try {
										// If memory runs out the image stays null and loading is
										// switched off, so painting goes on without a background.
										this.backgroundImage = this.imageLoader.loadImage(imageName, Alignment.CENTER);
									}
									catch(OutOfMemoryError err)
									{
										this.loadBackground = false;
									}
								}
							}
						}
					}
				}
			}
		}
		if (null != this.overlay) {
			this.overlay.image = this.backgroundImage;
			// The overlay always takes the current image, which may be null, and shows only while
			// visible.
			this.overlay.visible = this.visible;
			this.overlay.draw(g, this.getTopOffset());
		}
	}

	/**
	 * Vertical offset passed to the overlay's draw. It is not final, so a subclass can change it.
	 */
	public int getTopOffset() {
		return 0;
	}

	public void updateLayout()
	{
		super.updateLayout();
		// The -1 keeps one pixel for the closing grid line. Example: width 101 and cellSize 10
		// give 10 columns.
		layout.columns = (this.width-1)/layout.cellSize;
		// On pointer screens the full height is used. Otherwise one pixel is kept for the bottom
		// line, so height 100 gives 10 rows with a pointer and 9 without.
		if(this.screen.hasPointer) layout.rows = height/layout.cellSize;
		else layout.rows = (height-1)/layout.cellSize;
		layout.gridWidth = layout.columns*layout.cellSize;
		layout.gridHeight = layout.rows*layout.cellSize;
		layout.pageSize = layout.columns*layout.rows;

		// Example: y 0, height 100 and 10 rows give freeHeight 0 and a grid bottom at 100. Adding
		// 12 gives 112, which is past a parent at y 105, so one row is dropped.
		int freeHeight = this.height-layout.gridHeight;
		int pixelBound = layout.cellSize+2;
		// Drop the last row when a row of cellSize+2 pixels below the grid's bottom would reach
		// into the parent. A grid without a parent keeps its rows.
		if(null != parent && this.y+this.height-freeHeight/2+pixelBound > parent.y)
		{
			layout.rows--;
			layout.gridHeight = layout.rows*layout.cellSize;
			layout.pageSize = layout.columns*layout.rows;
		}
	}

}
