package unnamed;

/**
 * This class has all the code to navigate through the URLs
 */
public final class LinkNavigator
{
	private static String gridSizeKey = "GridSize";
	private static String squareDimensionsKey = "square-dimensions";
	private static String richDimensionsKey = "rich-dimensions";
	private static String iconDimensionsKey = "icon-dimensions";
	private static String garageSizeKey = "GarageSize";
	private static String promoGridSizeKey = "PromoGridSize";

	public static String originKey = "origin";	

	private MainController page = null;
	private String lastQuery = null;
	
	private LinkNavigator(MainController page)
	{
		this.page = page;
	}

	private LinkNavigator()
	{
	}

	public static LinkNavigator create(MainController page)
	{
		return new LinkNavigator(page);
	}
	/**
	 * Appends the dimensions as parameters to the specified package
	 * 
	 * @param pkg
	 *            package where dimensions are added
	 */
	public final void addDimensions(RequestParams pkg)
	{
		if (null == pkg)
			return;
		String gridSize = page.squares[0].layout.columns
				+ "x"
				+ page.squares[0].layout.rows;
		String cellSize = page.squares[0].layout.cellSize
				+ "x"
				+ page.squares[0].layout.cellSize;
		String richDimensions = (page.richTextView.width - 20) + "x"
				+ page.rootPanel.getHeight();
		String iconDimensions = page.buttonContent.width + "x"
				+ page.buttonContent.height;
		String garageSize = page.squares[1].layout.columns
				+ "x"
				+ page.squares[1].layout.rows;
		pkg.putParam(gridSizeKey, gridSize);
		pkg.putParam(squareDimensionsKey, cellSize);
		pkg.putParam(richDimensionsKey, richDimensions);
		pkg.putParam(iconDimensionsKey, iconDimensions);
		pkg.putParam(garageSizeKey, garageSize);
	}

	/**
	 * Adds the promo dimensions to the specified package
	 * 
	 * @param pkg
	 *            Package where the promo dimensions should be added
	 */
	private void addPromoDimensions(RequestParams pkg)
	{
		// Appending the promogrid size to the package
		String promoGridSize = page.squares[2].layout.columns
				+ "x"
				+ page.squares[2].layout.rows;
		pkg.putParam(promoGridSizeKey, promoGridSize);
	}
	/**
	 * Appends X_VALLALIA_ACTIONPAGE to the package parameters if a current url
	 * is available
	 * 
	 * @param pkg
	 *            package where the parameter is added
	 */	
	private static void addActionPage(RequestParams pkg)
	{
		String actionPageUrl = NavigationHistory.getCurrentUrl();
		if((null != actionPageUrl) && (null != pkg))
			pkg.putParam("X_VALLALIA_ACTIONPAGE", actionPageUrl);
	}
	
	public final void open(String url, String failureMessage, int eventType)
	{
		dispatch(url, eventType, null);
	}

	private void dispatch(String url, int eventType, String[] extraParams)
	{
		if (null != url
				&& ((url.toLowerCase()).startsWith("mailto:") || (url
						.toLowerCase()).startsWith("javascript:")))
		{
			page.rootPanel
					.showMessage(
							"Neither Mailto nor javascript links are currently supported",
							5000, 0xFF7F00);
			page.rootPanel.requestPaint(true);
			return;
		}

		if (null == url)
		{
			return;
		}
		MessageFactory factory = MessageFactory.getInstance();
		RequestParams pkg = factory.getUrlMessage();
		pkg.setTarget(url);
		if (VallaliaSender.squaceuiSidechan != eventType)
		{
			addDimensions(pkg);
		}
		addPromoDimensions(pkg);
		if( url.startsWith("action:") )
		{
			addActionPage(pkg);
		}
		if (null != extraParams && extraParams.length != 1)
		{
			for (int i = 0; i < extraParams.length - 1; i += 2)
			{
				String key = extraParams[i];
				String value = extraParams[i + 1];
				if (null != key && null != value)
				{
					pkg.putParam(key, value);
				}
			}
		}
		if (url.equalsIgnoreCase(VallaliaSender.getSearchUrl())
				&& null != lastQuery)
		{
			pkg.putParam(VallaliaSender.getQueryParam(), lastQuery);
		}
		if (pkg.isReady())
		{
			page.handleCommand(eventType, pkg);
		}
	}

	public final void openWithParam(String url, String startPage)
	{
		String[] extraParams =
		{ VallaliaSender.vallaliaStartUrlHeader, startPage };
		dispatch(url, VallaliaSender.squaceuiNavigate, extraParams);
	}

	/**
	 * open a url, with form parameters
	 */
	public final void sendFormPair(String url, int eventType, 
	                         String sharedUrl, String description)
	{
		if (VallaliaSender.shareUrl.equals(url))
		{
			if (null != sharedUrl && sharedUrl.length() > 0)
			{
				MessageFactory factory = MessageFactory.getInstance();
				RequestParams pkg = factory.getUrlMessage();
				pkg.setTarget(VallaliaSender.shareUrl);
				addDimensions(pkg);
				addPromoDimensions(pkg);
				pkg.putParam(VallaliaSender.vallaliaShareUrl, sharedUrl);
				pkg.putParam(VallaliaSender.vallaliaShareDescription, description);
				if (pkg.isReady())
				{
					page.handleCommand(eventType, pkg);
				}
			}
		}
	}

	/**
	 * Remembers the specified query and sends it to the search url
	 * 
	 * @param query
	 *            query to remember and send
	 */
	public final void search(String query)
	{
		MessageFactory factory = MessageFactory.getInstance();
		RequestParams pkg = factory.getUrlMessage();
		pkg.setTarget(VallaliaSender.getSearchUrl());
		lastQuery = query;
		addDimensions(pkg);
		pkg.putParam(VallaliaSender.getQueryParam(), query);
		if (pkg.isReady())
		{
			page.handleCommand(VallaliaSender.squaceuiNavigate, pkg);
		}
	}

	/**
	 * Same as the open command but supports adding origin
	 * 
	 * @param url
	 *            URL from which to make a call
	 * @param eventType
	 *            event type of the command
	 * @param origin
	 */
	public final void openWithSource(String url, int eventType, String origin)
	{
		if (null != url
				&& (url.toLowerCase().startsWith("mailto:") || url
						.toLowerCase().startsWith("javascript:")))
		{
			page.rootPanel
					.showMessage(
							"Neither Mailto nor javascript links are currently supported",
							5000, 0xFF7F00);
			page.rootPanel.requestPaint(true);
			return;
		}

		MessageFactory factory = MessageFactory.getInstance();
		RequestParams pkg = factory.getUrlMessage();
		if (null == pkg)
		{
			return;
		}
		pkg.setTarget(url);
		pkg.putParam(originKey, origin);

		addDimensions(pkg);
		addPromoDimensions(pkg);
		if( null != url && url.startsWith("action:") )
		{
			addActionPage(pkg);
		}
		if (pkg.isReady())
		{
			dispatch(VallaliaSender.promotionUrl, VallaliaSender.squaceuiSidechan, null);
			page.handleCommand(eventType, pkg);
		}
	}
}
