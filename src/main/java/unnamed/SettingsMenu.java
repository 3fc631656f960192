/*
 * Builds a pop-up settings menu whose captions come from the "UISettingsMenu" property map, with
 * built-in English labels as fallback. The constructor creates the colored items, adds each to the
 * controller's root panel and makes the controller their listener. show records the anchor and
 * z-order, marks the items visible and calls layout, which styles them, sizes them alike, stacks
 * them downward and rebuilds the navigation group. hide clears the visibility flags again, and
 * focusSelected uses the group that layout built, so show or layout must run before it.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class SettingsMenu
{	
	/**
	 * Only these items are shown, laid out and hidden by this class; the reload, stop and verify
	 * items are added to the root panel and given the listener but are not placed here.
	 */
	private ColoredItem[] menuItems = null;
	private NavigationGroup menu = null;
	private static final Font menuFont = Font.getFont(Font.FACE_MONOSPACE,
            Font.STYLE_BOLD, Font.SIZE_SMALL);
	public String menuId = "settingsmenu";
	private int zOrder = 1;
	private int anchorX = 0;
	private int anchorY = 0;	
	private boolean visible = false;	
	public static String idPrefix = "settingsmenu-";	
	public static String stopId = idPrefix + "stop";
	public static String reloadId = idPrefix + "reload";
	public static String closeId = idPrefix + "close";
	public static String bookmarkId = idPrefix + "bookmark";
	public static String shareId = idPrefix + "sharethis";
	public static String helpId = idPrefix + "help";

	public static String iconId = idPrefix + "icon";
	public static String verifyId = idPrefix + "verify";
	public static String registerId = idPrefix + "registeraccount";
	public static String myAccountId = idPrefix + "myaccount";	
	/**
	 * Made the group's selected item on every layout, so the menu opens with the site home entry
	 * selected.
	 */
	private BaseScreen homeItem = null;

	/**
	 * Creates the items of the settings menu
	 */
	public SettingsMenu(MainController controller)
	{
	    String siteLabel = "Site home ";
	    String reloadLabel = "Reload this page ";
	    String stopLabel = "Abort loading ";
	    String closeLabel = "< close ";
	    String addBookmarkLabel = "Add to My Stuff ";
	    String helpLabel = "Help ";
	    String shareLabel = "Share this page ";
	    String verifyLabel = "Verify account ";
	    String myAccountLabel = "My account ";

		// Each label keeps a trailing space, and the close label keeps its "< " prefix even when
		// its caption comes from the property map.
		PropertyMap p = PropertyMap.getInstance("UISettingsMenu");
		
		// override the default labels with any new caption
	    if (null != p.getProperty("site_home"))
	    {
	    	siteLabel = p.getProperty("site_home")+" ";
	    }
	    
	    if (null != p.getProperty("add_to_mystuff"))
	    {
	    	addBookmarkLabel = p.getProperty("add_to_mystuff")+" ";
	    }
	    
	    if (null != p.getProperty("help"))
	    {
	    	helpLabel = p.getProperty("help")+" ";
	    }

	    if (null != p.getProperty("share_this"))
	    {
	    	shareLabel = p.getProperty("share_this")+" ";
	    }

	    if (null != p.getProperty("menu_close"))
	    {
	    	closeLabel = "< " + p.getProperty("menu_close")+" ";
	    }
	    
	    if (null != p.getProperty("menu_verify"))
	    {
	    	verifyLabel = p.getProperty("menu_verify")+" ";
	    }

	    if (null != p.getProperty("menu_weblogin"))
	    {
	    	myAccountLabel = p.getProperty("menu_weblogin")+" ";
	    }

		// add the elements to a box
	    ColoredItem iconItem = new ColoredItem(this,controller.rootPanel, iconId);
		iconItem.text = siteLabel;
		controller.rootPanel.addItem(iconItem);
		iconItem.setListener(controller);

		ColoredItem reloadMenuItem = new ColoredItem(this,controller.rootPanel, reloadId);
		controller.rootPanel.addItem(reloadMenuItem);
		reloadMenuItem.text = reloadLabel;
		reloadMenuItem.setListener(controller);
		
		ColoredItem stopMenuItem = new ColoredItem(this,controller.rootPanel, stopId);
		controller.rootPanel.addItem(stopMenuItem);
		stopMenuItem.text = stopLabel;
		stopMenuItem.setListener(controller);
			
        ColoredItem closeMenuItem = new ColoredItem(this,controller.rootPanel, closeId);
		closeMenuItem.text = closeLabel;
		controller.rootPanel.addItem(closeMenuItem);
		closeMenuItem.setListener(controller);
		
		ColoredItem bookmarkMenuItem = new ColoredItem(this,controller.rootPanel, bookmarkId);
		bookmarkMenuItem.text = addBookmarkLabel;
		controller.rootPanel.addItem(bookmarkMenuItem);
		bookmarkMenuItem.setListener(controller);

		ColoredItem helpMenuItem = new ColoredItem(this,controller.rootPanel, helpId);
		helpMenuItem.text = helpLabel;
		controller.rootPanel.addItem(helpMenuItem);
		helpMenuItem.setListener(controller);

		ColoredItem shareMenuItem = new ColoredItem(this,controller.rootPanel, shareId);
		shareMenuItem.text = shareLabel;
		controller.rootPanel.addItem(shareMenuItem);
		shareMenuItem.setListener(controller);

		ColoredItem verifyMenuItem = new ColoredItem(this,controller.rootPanel, verifyId);
		verifyMenuItem.text = verifyLabel;
		controller.rootPanel.addItem(verifyMenuItem);
		verifyMenuItem.setListener(controller);

		ColoredItem myaccountMenuItem = new ColoredItem(this,controller.rootPanel, myAccountId);
        myaccountMenuItem.text = myAccountLabel;
		controller.rootPanel.addItem(myaccountMenuItem);
		myaccountMenuItem.setListener(controller);

		homeItem = iconItem;
		menuItems = new ColoredItem[] { iconItem,
										bookmarkMenuItem,
										helpMenuItem,
										shareMenuItem,
                                                        myaccountMenuItem,										
										closeMenuItem};

        // Runs only after every label lookup above, since the labels are read once, here in the
        // constructor.
        p.clear();
	}

	/**
	 * Shows the menu
	 */
	public final void show(int left, int top, int zOrder)
	{
		if ( null == menuItems || menuItems.length <0)
		{
			return;
		}

		anchorX = left;
		anchorY = top;
		// Kept in fields because layout reads the anchor and z-order rather than taking them as
		// arguments.
		this.zOrder = zOrder;

		for (int i = 0; i < menuItems.length; i++ )
		{
		    menuItems[i].visible = true;
		}

		// layout runs after the flags are set, because it only styles and places items that are
		// visible.
		layout();
		visible = true;
	}

	/**
	 * Arranges the included elements in a vertical list
	 */
	public final void layout()
	{
		if ( null == menuItems || menuItems.length < 0)
		{
			return;
		}

		// Every visible item gets the widest caption's width, padding plus text, so the menu forms
		// an even column.
		int maxWidth = 0;
		int calculatedWidth;
		for (int i = 0; i < menuItems.length; i++ )
		{
		    if(menuItems[i].visible)
		    {
                menuItems[i].style = 0x1;
                menuItems[i].textColor = 0xFF000000;
                menuItems[i].name = menuId;
		        
                menuItems[i].padding = 4;
                menuItems[i].color = 0xffffffff;

                menuItems[i].font = menuFont;
    			calculatedWidth = menuItems[i].padding + (menuFont.stringWidth(menuItems[i].text));
    			if (calculatedWidth > maxWidth)
    		    {
    		    	maxWidth = calculatedWidth;
    		    }
            }
		}

		// A new group is built on each call, so items from an earlier layout are not carried over.
		menu = new NavigationGroup(0, menuId);

		// add the menu items to the menu
		// make the height of each item equal
		int itemHeight = menuFont.getHeight() + 4 + 2;
		int yPos = anchorY;
		int xPos = anchorX;
		for (int i = 0; i < menuItems.length; i++ )
		{
		    if(menuItems[i].visible)
		    {
		    	menuItems[i].x = xPos;
                menuItems[i].zOrder = zOrder;
                menuItems[i].width = maxWidth;
                menuItems[i].height = itemHeight;

                menuItems[i].y = yPos;
                yPos = menuItems[i].y + menuItems[i].height;

                menu.addItem(menuItems[i]);
		    }
		}
		menu.selected = homeItem;
		// Called after all visible items are added, so every one of them is linked into the group.
		menu.linkChildren();
	}

	/**
	 * Hides the menu - housekeeping
	 */
	public final void hide()
	{
	    if ( null != menuItems && menuItems.length > 0)
	    {
            for (int i = 0; i < menuItems.length; i++ )
    		{
                // Only the flags are cleared; the group from the last layout stays in the menu
                // field.
                menuItems[i].visible = false;
            }
		}
		visible = false;
	}

	/**
	 * Focuses the currently selected menu item
	 */
	public final void focusSelected(int[] inputEvent)
	{
		// The input event is not read; the group's selected item gets focus bounds of null.
		menu.selected.setFocusBounds(null);
	}

	public final boolean isVisible()
	{
		return visible;
	}

}
