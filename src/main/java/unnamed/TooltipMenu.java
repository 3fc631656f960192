package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Class responsible for presenting a tooltip
 * (transparent pop-up) containing actions on a
 * square. The tooltip is also called pop-up or 
 * menu, as it contains action buttons.
 */
public final class TooltipMenu
{
	/** Unique prefix of the GUI components in the screen. */
	private static String actionPrefix = "tooltipaction-";
	
	/**
	 * Navigation group, used to navigate to the actions of a specific item.
	 */
	public NavigationGroup actionMenu = null;
	
	/**
	 * Application controller
	 */
	private MainController owner = null;
	
	/**
	 * Font object for the plain text in a pop-up.
	 */
	private final static Font plainFont = Font.getFont(Font.FACE_MONOSPACE,
		Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	/**
	 * Font object for the bold text in a pop-up.
	 */
	private final static Font boldFont = Font.getFont(Font.FACE_MONOSPACE,
		Font.STYLE_BOLD, Font.SIZE_SMALL);
	
	/**
	 * List of navigation items, representing pop-up actions. These items
	 * will be reused when a different pop-up should be displayed.
	 */
	private Vector actionItems = new Vector();
	
	/**
	 * Layout mode used to cap the title length in show: 0 when either screen side is 128 or less,
	 * 1 on larger screens with a font of 18 pixels or more, 2 on larger screens with a smaller
	 * font.
	 */
	private int layoutMode = 1;
	
	/**
	 * Pop up actually shown to the user.
	 */
	private SelectableItem popup = null;
	
	/**
	 * Grey when the pop-up belongs to squares[2], white otherwise; reassigned on every show.
	 */
	private int highlightColor = 0xFFFFFFFF;
	
	public TooltipMenu (MainController app)
	{
		owner = app;
	}
	
	
	/**
	 * Both sides must exceed 128 for modes 1 or 2. For example, 176x208 with a 14-pixel font gives
	 * mode 2, while 128x160 gives mode 0 whatever the font.
	 */
	public final void updateLayoutMode (int fontHeight, int height, int width)
	{
		if (width > 128 && height > 128)
		{
			if (fontHeight >= 18)
				layoutMode = 1;
			else
				layoutMode = 2;
		}
		else layoutMode = 0;
	}
	
	/**
	 * Computes the position and size of the pop-up title.
	 * 
	 * @return x, y, width and title height of the pop-up
	 */
	private int[] computeMenuBounds (GridMenu square, int squareIndex,
		String title, String[][] actions, int padding, int border,
		Font boldFont, Font plainFont)
	{
		int x = 0, y = 0, width = 0, height = 0;
		int colIndex;
		
		// layout.columns is the number of cells per row. For example, cell 7 with 3 columns
		// gives row 2, column 1.
		int cell = square.cellOf (squareIndex);
		int row = cell / square.layout.columns;
		
		colIndex = cell % square.layout.columns;
		
		// layout.cellSize is the cell pitch on both axes.
		int left = square.layout.cellSize * colIndex;
		int top = square.layout.cellSize * row;
		
		// squares in the left half get their pop-up to the right
		boolean popupOnLeft = 
			colIndex - square.layout.columns / 2 < 0;
		
		// vmargin is half a cell; hmargin is the horizontal slack between the square's width and
		// its layout width.
		int vmargin = square.layout.cellSize / 2;
		int hmargin = square.width - square.layout.gridWidth;
		
		int availSpace = 0;
		boolean wrapVertically = false;
		boolean overflowLeft = false;
		boolean clampTop = false;
		boolean clampBottom = false;
		
		int popupMinWidth = 2 * padding;
		int popupMaxWidth = -1;
		int tmp;
		int titleWidth = boldFont.stringWidth (title) + popupMinWidth;
		int popupWidth;
		
		// minWidth is the widest of the title and every action label, each with padding on both
		// sides. popupMaxWidth tracks the widest action alone and starts at -1, so with no actions
		// it stays below any width.
		int minWidth = titleWidth;
		for (int i = 0; i < actions.length; i++)
		{
			int lbl = plainFont.stringWidth (actions[i][0]);
			if ((tmp = lbl + popupMinWidth) > popupMaxWidth)
			{
				popupMaxWidth = tmp;
			}
			
			if (tmp > minWidth)
			{
				minWidth = tmp;
			}
		}
		popupWidth = minWidth;
		
		// For squares[1] the space is measured against the whole root panel width; for other
		// squares it is measured inside the square itself. Left-half squares measure towards the
		// right edge, the others measure the space left of the cell.
		if (square.equals (owner.squares[1]))
		{
			if (popupOnLeft)
			{
				availSpace = owner.rootPanel.getWidth() -
					(square.x + left + vmargin);
			}
			else
			{
				availSpace = square.x + left - (vmargin + hmargin);
			}
		}
		else if (popupOnLeft)
		{
			availSpace = square.width - 
				(left + square.layout.cellSize + hmargin + vmargin);
		}
		else
		{
			availSpace = left - (vmargin + hmargin);
		}
		
		// shrink or move the pop-up if it is wider than the available space
		if (popupWidth > availSpace)
		{
			// popup is large 
			if (titleWidth == popupWidth)
			{
				// it's because of the title
				title = popup.truncateText (title, availSpace - popupMinWidth);
				// Truncation writes back into popup.text, so measuring also changes the title that
				// is shown.
				popup.text = title;
				popupWidth = availSpace;
				
				// An action label is still wider than the space after truncating the title. The
				// width grows back to that label, and the pop-up is moved instead: over the
				// square's right edge for left-half squares, flush with the square's left edge
				// otherwise.
				if (availSpace < popupMaxWidth)
				{
					// truncate the cell, but action is larger 
					popupWidth = popupMaxWidth;
					if (popupOnLeft)
					{
						wrapVertically = true;
					}
					else
					{
						overflowLeft = true;
					}
				}
			}
			else
			{
				// it's due to large action
				if (popupOnLeft)
				{
					wrapVertically = true;
				}
				else
				{
					overflowLeft = true;
				}
			}
		}
		int dx = (square.width - square.layout.gridWidth) / 2;
		
		if (popupOnLeft)
		{
			// Two cells right of the column. For example, column 0, pitch 40, dx 4 and square.x 0
			// give x = 84.
			x = square.x + (colIndex + 2) * square.layout.cellSize + dx;
			if (wrapVertically)
			{
				x = square.x + square.width - popupWidth;
			}
			// Shift left so the right edge ends dx pixels inside the panel.
			if (x + popupWidth > owner.rootPanel.getWidth())
			{
				x -= (x + popupWidth) - 
					owner.rootPanel.getWidth() + dx;
			}
		}
		else
		{
			new StringBuffer()
			.append (" selected square on right side !")
			.append (" overflowLeft ").append(overflowLeft).toString();
			
			
			// The right edge ends one pixel past the start of the preceding column.
			x = (square.x + dx) + 
				((colIndex - 1) * square.layout.cellSize) - popupWidth + 1;
			if (overflowLeft)
			{
				x = square.x + dx;
			}
		}
		
		// Line count is the number of newlines plus one, taken after any truncation above.
		int lines = 1;
		int ch;
		for (int i = 0; i < title.length(); i++)
		{
			ch = title.charAt(i);
			if ('\n' == ch)
			{
				lines++;
			}
		}
		
		// Each action row reserves one plain-font line plus padding and border on both sides. With
		// padding 4, border 1, bold height 12 and plain height 11, a one-line title with 3 actions
		// gives 22 + 3 * 21 = 85.
		int titleHeight = 2 * padding + 2 * border + boldFont.getHeight() * lines;
		height = titleHeight + (actions.length) * 
			(plainFont.getHeight() + 2 * padding + 2 * border);
		
		int dy = (square.height - square.layout.gridHeight) / 2;
		if (square.equals (owner.squares[1]))
		{
			// squares[1] and squares[2] open the pop-up above the cell.
			y = top + square.y - height + dy - (square.layout.cellSize / 2);
			if (y + height > owner.rootPanel.getHeight())
			{
				clampBottom = true;
			}
		}
		else if (square.equals (owner.squares[2]))
		{
			y = square.y + dy + (row * square.layout.cellSize) - 
				height;
			if (y + height > owner.rootPanel.getHeight())
			{
				// try to keep pop-up visible by clamping
				// to top or maximum height
				clampBottom = true;
			}
		}
		else
		{
			// Rows in the upper half open below the cell, 1.5 cells down. Rows in the lower half
			// grow upwards, with the bottom edge one title height plus half a cell below the cell
			// top.
			if (top < square.height / 2 )
			{
				y = square.y + top + dy + square.layout.cellSize + 
					square.layout.cellSize /2;
				if (y + height > owner.rootPanel.getHeight())
				{
					clampBottom = true;
				}
			}
			else
			{
				y = (square.y + top) + 
					dy + titleHeight - height + square.layout.cellSize /2;
				
				if (y + height > owner.rootPanel.getHeight())
				{
					clampBottom = true;
				}
				else if (y < square.y)
				{
					clampTop = true;
				}
			}
		}
		
		// clampTop takes precedence over clampBottom; the final check keeps y from going negative
		// when the pop-up is taller than the panel.
		if (clampTop)
		{
			y = square.y;
		}
		else if (clampBottom)
		{
			// Leaves one pixel between the pop-up and the panel's bottom edge.
			y = owner.rootPanel.getHeight() - (height + 1);
		}
		
		if (y < 0)
		{
			y = 0;
		}
		
		// Index 3 is the title height only; show stacks the entries beneath it.
		return new int[] { x, y, popupWidth, titleHeight };
	}
	
	/**
	 * This method should be called when an item with the supplied 
	 * item index is clicked, or when the item is in focus and the
	 * return button is pressed.
	 * 
	 * It displays all possible actions of the chosen item.
	 * 
	 * @param index Index of the item that was clicked
	 */
	public final void show (GridMenu square, 
		int index, boolean choosePopup)
	{
		// Nothing is shown until setPopup has supplied the pop-up control.
		if (null == popup)
		{
			return;
		}
		
		if (null == square.items || null == square.items.getSquare(index))
		{
			return;
		}
		
		// The pop-up is hidden while being rebuilt; its highlight state is saved here and restored
		// near the end.
		popup.visible = false;
		boolean wasHighlighted = popup.highlighted;
		popup.highlighted = false;
		
		// the action information for that square
		ActionInfo action = square.items.getSquare (index);
		
		if (null == action)
			return;
		
		// Layout {square, Integer index}, read by dismiss, getSelectedSquare and the share branch
		// of handleAction.
		popup.userData = new Object[]
			{ square, new Integer (index) };
		
		popup.padding = 4;
		popup.anchor = -1;
		popup.borderWidth = 1;
		popup.font = boldFont;
		popup.textColor = 0xFF000000;
		popup.borderColor = 0xFF000000;
		
		if (null != action.getTitle())
		{
			popup.text = action.getTitle();
		}
		else
		{
			popup.text = "NO TITLE";
		}
		
		int maxConstraint = 0;
		
		// Title cap per mode: 78, 64 or 24 characters. A longer title is cut to the cap minus 3,
		// plus "...", so a 30-character title in mode 0 becomes 21 characters plus "...".
		if (2 == layoutMode)
		{
			maxConstraint = 78;
		}
		else if (1 == layoutMode)
		{
			maxConstraint = 64;
		}
		else
		{
			maxConstraint = 24;
		}
		
		if (popup.text.length() > maxConstraint)
		{
			popup.text = 
				popup.text.substring (0, maxConstraint - 3) + "...";
		}
		
		popup.gap = owner.squares[1].gap + 2;
		popup.visible = true;
		popup.name = "gridactions";
		
		/*
		 * Once we have the item index, we can determine which actions
		 * need to be displayed for it. Each entry holds the name
		 * and the url of an action.
		 */
		String [][] actions = action.getEntries();
		
		// Null entries count as no actions, which leaves only the title.
		if (null == actions)
		{
			actions = new String[][]{ };
		}
		
		// Hide and remove menu items that exceed the amount of actions.
		while (actionItems.size() > actions.length)
		{
			// Surplus controls are dropped from the end, so actionItems never holds more controls
			// than there are actions. Each one is also removed from the root panel's list.
			Control item = ((Control)actionItems.elementAt (
				actionItems.size() - 1));
			if (null != item)
			{
				item.visible = false;
				owner.rootPanel.items.removeElement (item);
			}
				
			actionItems.removeElementAt (actionItems.size() - 1);
		}
		
		// This call may truncate popup.text itself.
		int[] computedMenuPosition = computeMenuBounds
			(square, index, popup.text, actions, popup.padding, 
				popup.borderWidth, boldFont, plainFont);
		
		// On small screens, a title with two or more newlines is rewrapped, and wrapText
		// overwrites the width and height. The box is then kept horizontally inside squares[0],
		// and no higher than half the tab content height above it.
		if (0 == layoutMode)
		{
			int lines = 0;
			int length = popup.text.length();
			for (int i = 0; i < length; i++)
			{
				if ('\n' == popup.text.charAt (i))
				{
					lines++;
				}
			}
			
			if (2 <= lines)
			{
				// respect clientwidth, split text;
				popup.text = wrapText (computedMenuPosition, actions);
			}
			
			int margin = owner.squares[0].x;
			int popRight =owner.squares[0].x +
					owner.squares[0].width;
			
			if (computedMenuPosition[0] <= margin)
			{
				computedMenuPosition[0] = margin;
			}
			
			if (computedMenuPosition[0] + computedMenuPosition[2] > popRight)
			{
				int dx = computedMenuPosition[0] + computedMenuPosition[2] -
					popRight;
				computedMenuPosition[0] -= dx;
			}
			
			int upperMargin = owner.squares[0].y -
				(owner.tabContent.height / 2);
			if (computedMenuPosition[1] <= upperMargin)
			{
				computedMenuPosition[1] = upperMargin;
			}
		}
		
		// Now render
		NavigationGroup g = this.actionMenu;
		// The group is rebuilt from scratch on every call.
		g.children.removeAllElements();
		
		Control previous = null;
		Control msgLabel;
		
		// Title first, entries beneath it. In choose mode with actions, the entries start at the
		// computed position and the title is appended after the last one.
		if (false == choosePopup || 0 >= actions.length)
		{
			/*
			 * Display popup first in cases where the action menu can not
			 * be displayed.
			 */
			popup.x = computedMenuPosition[0];
			popup.y = computedMenuPosition[1];
			
			g.addItem (popup);
			previous = popup;
		}
		
		popup.width = computedMenuPosition[2];
		popup.height = computedMenuPosition[3];
		
		boolean enableEntries = true; 
		// Without a pointer, entries are created hidden; showEntries reveals them later.
		if (!owner.rootPanel.hasPointer)
		{
			enableEntries = false;
		}
		
		for (int i = 0; i < actions.length; i++)
		{
			// Controls are reused by position. A new one is named actionPrefix plus its index, and
			// is attached and added to the root panel exactly once.
			if (i >= actionItems.size())
			{
				// No navigation item available to reuse.
				msgLabel = new EntryItem (this, 
					owner.rootPanel, actionPrefix + i);
				
				msgLabel.name = "gridactions";
				msgLabel.setListener (owner);
				owner.rootPanel.items.addElement (msgLabel);
				actionItems.addElement (msgLabel);
			}
			else
			{
				// already created -- reuse existing.
				msgLabel = (Control)actionItems.elementAt (i);
				msgLabel.visible = true;
			}
			
			/*
			 * Store target of this action and the target information of
			 * the item itself, so that the action can be handled by the
			 * handleAction() method.
			 */
			msgLabel.userData = new Object[]
			{ action, new Object[]{ square, actions[i][1] } };
			
			/*
			 * Draw the item with appropriate padding, label and position.
			 * The first item is placed on the location where the pop-up
			 * is shown, and all next items are place below each other.
			 */
			msgLabel.padding = popup.padding;
			msgLabel.text = actions[i][0];
			
			if (null != previous)
			{
				msgLabel.x = previous.x;
				msgLabel.y = previous.y + previous.height;
			}
			else
			{
				msgLabel.x = computedMenuPosition[0];
				msgLabel.y = computedMenuPosition[1]; 
			}
			
			msgLabel.gap = popup.gap;
			msgLabel.font = Font.getFont (Font.FACE_MONOSPACE, 
				Font.STYLE_PLAIN, Font.SIZE_SMALL);
			msgLabel.indent = 6;
			msgLabel.textColor = 0xFF000000;
			// Entry height is the plain font height plus one padding.
			msgLabel.height = msgLabel.font.getHeight() + msgLabel.padding;
			msgLabel.borderColor = popup.borderColor;
			msgLabel.borderWidth = popup.borderWidth;
			// Entries share the pop-up's width, so the column lines up.
			msgLabel.width = popup.width;
			msgLabel.anchor = popup.anchor;
			msgLabel.visible = enableEntries;
			
			previous = msgLabel;
			
			g.addItem (msgLabel);
		}
		
		if (wasHighlighted)
		{
			popup.highlighted = true;
		}
		
		if (owner.squares[2].equals (square))
		{
			highlightColor = 0xFFCCCCCC;
		}
		else
		{
			highlightColor = 0xFFFFFFFF;
		}
		
		// previous is non-null here because the loop added at least one entry.
		if (true == choosePopup && 0 < actions.length)
		{
			/*
			 * Display popup last in cases where the action menu can be 
			 * displayed.
			 */
			popup.x = previous.x;
			popup.y = previous.y + previous.height;
			
			g.addItem (popup);
		}
		
		/*
		 * relink children since old popup might have been added to 
		 * the list.
		 */
		g.linkChildren();
		
		if (choosePopup)
			g.selected = popup;
		
		/*
		 * re-arrange items. This is necessary, since navigation
		 * items might have been added without correcting the 
		 * ordering.
		 */
		owner.rootPanel.sortItems();
	}
	
	/**
	 * Make the actions belonging to the navigation item
	 * visible. This method should be called when the
	 * current navigation item changes and the focus for this
	 * navigation item is obtained.
	 *
	 */
	public final void showEntries()
	{
		Control item;
		// Reveals every pooled entry, regardless of pointer support.
		for (int i = 0; i < actionItems.size(); i++)
		{
			item = (Control)actionItems.elementAt (i);
			
			if (null != item)
				item.visible = true;
		}
	}
	
	/**
	 * Make all items in the pop-up invisible.
	 *
	 */
	public final void hideAll()
	{
		if (null == actionItems)
			return;
		
		Control item;
		for (int i = 0; i < actionItems.size(); i++)
		{
			item = (Control)actionItems.elementAt (i);
			
			if (null != item)
			{
				item.highlighted = false;
				item.visible = false;
			}
		}
		
		// hide pop-up
		if (null != popup)
		{
			popup.highlighted = false;
			popup.visible = false;
		}
	}
	
	/**
	 * Dismisses all sub-items of the pop-up object from display
	 * list.
	 */
	public final void dismiss()
	{
		// Requires show to have run once, because userData is unpacked as {square, index} below.
		if (null == popup)
		{
			return;
		}
		
		/*
		 * Unhighlights previously highlighted square in the action tooltip.
		 */
		Object[] userData = (Object[])popup.userData;
		((GridMenu)userData[0]).setFocusBounds (null);
		
		popup.highlighted = false;
		
		// With a pointer, the entries stay visible after dismiss.
		if (false == owner.rootPanel.hasPointer)
		{
			Control item;
			for (int i = 0; i < actionItems.size(); i++)
			{
				item = ((Control)actionItems.elementAt (i));
				
				if (null != item)
				{
					item.highlighted = false;
					item.visible = false;
				}
			}
		}
	}
	
	/**
	 * Sets the pop up that should be used for the tooltip
	 * 
	 * @param menuPop
	 */
	public final void setPopup (SelectableItem menuPop)
	{
		// The argument must be non-null; the pop-up receives a back reference to this menu.
		popup = menuPop;
		popup.indicator = this;
	}
	
	
	public final Control getPopup()
	{
		return popup;
	}
	
	/**
	 * 
	 * Handles all actions
	 * 
	 * Urls starting with "action:" are handled as add and
	 * remove commands.
	 * 
	 * @param selectedItem
	 */
	public final void handleAction (Control selectedItem)
	{
		Control selAction = selectedItem;
		// Layout {ActionInfo, {square, url}}, as set by show for each entry.
		Object[] userData = (Object[])selAction.userData;
		Object[] target = (Object[])userData[1];
		selAction.highlighted = false;
		
		GridMenu square = (GridMenu)target[0];
		String url = (String)target[1];
		ActionInfo info = (ActionInfo)userData[0];
		
		// The name used in messages is the title, then the name, else "unknown".
		String squareName = "unknown";
		
		if (null != info)
		{
			if (null == info.getTitle())
			{
				squareName = info.getName();
			}
			else
			{
				squareName = info.getTitle();
			}
		}
		
		try
		{
			 // handle non serverside actions
			if(url.toLowerCase().startsWith ("action:"))
			{
				 // The url is rebuilt segment by segment on ':'. A segment ending in "=?" is
				 // replaced: "square=?" expands to squaretitle and squarelink values, other
				 // placeholders are dropped. For example, "action:add:square=?" becomes
				 // "action:add:squaretitle=<title>:squarelink=<resolved link>".
				 StringBuffer sinkBuffer = new StringBuffer();
				 
				 String cpyStr = "";
				 int i = 0;
				 
				 int mode = -1;
				 boolean addMode = false;
				 
				 // j runs up to the length inclusive, so the last segment is flushed without a
				 // trailing colon.
				 for (int j = 0; j <= url.length(); j++)
				 {
					 if (j >= url.length() || ':' == url.charAt (j))
					 {
						 cpyStr = url.substring (i, j);
						 
						 // Handle "add" command
						 if (cpyStr.equals ("add"))
						 {
							 addMode = true;
						 }
						 
						 if (cpyStr.equals ("remove"))
						 {
							 // "remove" selects squares[0], and "garage" after it selects
							 // squares[1]; otherwise mode stays -1.
							 mode = 0;
						 }
						 else if (mode >= 0 && cpyStr.equals ("garage"))
						 {
							 mode = 1;
						 }
						 
						 // Every segment except the first gets a leading ':'.
						 if(i != 0)
							 sinkBuffer.append (':');
						 
						 if (cpyStr.endsWith ("=?"))
						 {
							 int offset = cpyStr.indexOf ('=');
							 cpyStr = cpyStr.substring(0, offset);
							 
							 if (cpyStr.equalsIgnoreCase ("square"))
							 {
								 sinkBuffer.append ("squaretitle=");
								 sinkBuffer.append (StringUtils.escapeChars (
									 info.getTitle(),	
									 MainController.SEPARATOR_CHARS));
								 
								 sinkBuffer.append (":squarelink=");
								 sinkBuffer.append (StringUtils.escapeChars (
									 StringUtils.resolveUrl 
									 (owner.squares[0].resourcePath, info.getName()),
									 MainController.SEPARATOR_CHARS));
							 }
						 }
						 else
						 {
							sinkBuffer.append (cpyStr);
						 } // end else
						 
						 i = j + 1;
					 }
				}
				
				String abortedMsg = "Action on square " + squareName + 
					" was aborted";
				
				if (addMode)
				{
					abortedMsg = "Did not add square " + squareName;
				}
				else if (mode >= 0)
				{
					abortedMsg = "Did not remove square " + squareName;
				}
				
				owner.openUrl (
					sinkBuffer.toString(), 
					abortedMsg,
					VallaliaSender.squaceuiNavigate);
				
				if (mode >= 0)
				{
					square = owner.squares[mode];
					if (square.getSelectedIndex() == square.getItemCount() - 1)
					{
						// the last item was selected, move the selection back
						square.setSelectedIndex 
							(square.getSelectedIndex() - 1);
						NavigationHistory.setCurrentScrollPosition 
							(square.getSelectedIndex());
						hideAll();
					}
				}
			}
			else if (url.equalsIgnoreCase (VallaliaSender.shareUrl))
			{
				/*
				 * Get square item index from userData object
				 */
				if (null != popup && null != popup.userData)
				{
					// The item index comes from the pop-up's userData, not from the selected
					// entry.
					int itemIndex = ((Integer)((Object[])popup.userData)[1]).intValue();
					if (null != square && null != square.items && 
						null != square.items.getSquare (itemIndex))
					{
						String itemName = square.items.getSquare (itemIndex).getName();
						String itemText = square.items.getSquare (itemIndex).getTitle();
						
						/*
						 * Obtain fully resolved URL for the item*/
						String itemUrl = StringUtils.resolveUrl 
							(square.resourcePath, itemName);
						
						owner.openUrlWithPair (
							VallaliaSender.shareUrl, "",
							VallaliaSender.squaceuiNavigate, itemUrl, itemText);
					}
				}
			}
			else
			{
				// signal navigation 
				owner.openUrl (StringUtils.resolveUrl 
					(square.resourcePath, url), "", VallaliaSender.squaceuiNavigate);
			}
		}
		// that catch consumes all exceptions.
		catch (Exception exc)
		{
			// Any exception ends the action silently, with no event logged.
			return;
		}
	}
	
	/**
	 * Returns the grid menu object for the square on which the pop-up
	 * is displayed, so that the software knows where to show what
	 * 
	 * @return the grid menu object or null of the pop-up is not visible
	 */
	public final GridMenu getSelectedSquare()
	{
		// Returns null until show has stored {square, index}.
		if (null != popup && null != popup.userData)
		{
			if (popup.userData instanceof Object[])
			{
				Object[] objects = (Object[])popup.userData;
				
				if (objects.length <= 0)
					return null;
				
				if (objects[0] instanceof GridMenu)
				{
					return (GridMenu)objects[0];
				}
				
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Returns if the supplied item is a pop-up entry
	 * 
	 * @param element
	 * @return true if item is pop-up entry, otherwise false
	 */
	public final boolean containsEntry (BaseScreen element)
	{
		// Only Controls can be in actionItems.
		if (false == (element instanceof Control))
		{
			return false;
		}
		
		if (null != actionItems)
		{
			return actionItems.contains (element);
		}
		else
		{
			return false;		}
	}
	
	/**
	 * Rewraps the title into at most two lines. The break is taken at the first separator in the
	 * second half once the width reaches the widest action, or anywhere once the width reaches 100
	 * pixels; '\n', '\r' and '\t' are dropped. Also overwrites result[2] and result[3].
	 */
	private String wrapText (int[] result, String[][] actions)
	{
		int offset = 0;
		int pos = 0;
		int length = popup.text.length();
		char ch;
		
		pos = length / 2;
		String caption = popup.text;
		
		int sw = 0;
		
		StringBuffer wrapped = new StringBuffer (length +1);
		
		int minWidth = -1;
		
		for (int i = 0; i < actions.length; i++)
		{
			int lbl = popup.font.stringWidth (actions[i][0]);
			if ((lbl + 2 * popup.padding) > minWidth)
				minWidth = lbl + 2 * popup.padding;
		}
		
		for (int i = 0; i < length; i++)
		{
			ch = caption.charAt(i);
			
			boolean ignore = false;
			boolean stopAtNext = false;
			
			switch (ch)
			{
				case ':':
				case ' ':
				case '.':
				case '-':
				case '/':
				case ',':
				case '[':
				case ']':
				case '\\':
				case '(':
				case ')':
				case '&':
				case ';':
				stopAtNext = true;
				break;
				
				case '\n':	
				case '\r':
				case '\t':
				ignore = true;
				break;		
			}
			
			if (!ignore)
			{
				wrapped.append (ch);
				
				sw += popup.font.charWidth (ch);
			}

			// If it's at least time to head to center character..
			if (i >= pos)
			{
				// And it's not the last character, then..
				if (i+1 != length)
				{
				// if just appended a separator and the width is at least
				// the largest action, or the width reached the limit.
					if ((stopAtNext && (sw >= minWidth)) ||
						(sw >= 0x64))
					{
						// Then, progress to next line and advance pos
						wrapped.append ('\n');
						// Moves pos past the end so at most one break is inserted.
						pos = length+1;
					}
				}
			}
		}
		caption = wrapped.toString();
		
		offset = caption.indexOf ("\n");
		
		if (-1 == offset)
		{
			// in case of one-line text the whole text is measured
			offset = 0;
			pos = 1;
		}
		else
		{
			pos = 2;
		}
		
		// Height for one or two lines.
		result[3] = 2 * popup.borderWidth + 2 * popup.padding + 
			popup.font.getHeight() * pos;
		
		// Width is the wider of the two lines plus padding on both sides, and never less than
		// minWidth.
		pos = popup.font.stringWidth (caption.substring (0, offset));
		
		length = -1;
		if (offset < caption.length())
		{
			length = popup.font.stringWidth (caption.substring (offset));
		}

		if (pos > length)
		{
			if (-1 == length)
			{
				result[2] = popup.font.stringWidth (caption);
			}
			else
			{
				result[2] = pos;
			}
		}
		else
		{
			result[2] = length;
		}
		
		result[2] += 2 * popup.padding;
		
		if (result[2] < minWidth)
		{
			result[2] = minWidth;
		}
		return caption;
	}
	
	public final int getHighlightColor()
	{
		return highlightColor;
	}
	
}
