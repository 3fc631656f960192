package unnamed;

/**
 * Parsed page model. Arrays are sized by startNode before childTarget fills them.
 */
public final class Page implements ActionTarget {
	public boolean enabled = false;
	public String title = null;
	public String bgImage = null;
	public String content = null;
	public String formContent = null;
	public String formAction = null;
	public String formMethod = null;
	public int squareCount = 0;
	public ActionInfo[] squares = null;
	public TabHandler[] tabList = null;
	public String iconLink = null;
	public String iconSrc = null;
	public boolean squaceml = false;

	/**
	 * @see ActionTarget#childTarget(String)
	 */
	public final ActionTarget childTarget(String tag) {
		// Needs squares allocated by a prior "squaregrid" startNode. Each call takes the next slot
		// and throws once length is exceeded.
		if ("squaregrid".equalsIgnoreCase(tag)) {
			return squares[squareCount++] = new ActionInfo();
		} else if ("tabList".equalsIgnoreCase(tag)) {
			// Fills the first empty tab slot. When all slots are full, it falls through and
			// returns the page itself.
			for (int i = 0; i < tabList.length; i++) {
				if (tabList[i] == null) {
					return tabList[i] = new TabHandler();
				}
			}
		}

		return this;
	}

	/**
	 * @see ActionTarget#startNode
	 */
	public final void startNode(String tag, String[] attrs, String content, int childCount, String parentName) {
		if ("title".equalsIgnoreCase(tag)) {
			this.title = content;
		} else if ("squaregrid".equalsIgnoreCase(tag)) {
			// childCount fixes how many squares childTarget can create.
			this.squares = new ActionInfo[childCount];
			this.bgImage = DataTreeReader.findValue(attrs, "bgimage");
		} else if ("tabList".equalsIgnoreCase(tag)) {
			this.tabList = new TabHandler[childCount];
		} else if ("content".equalsIgnoreCase(tag)) {
			if ("form".equalsIgnoreCase(parentName)) {
				this.formContent = content;
			} else {
				this.content = content;
			}
		} else if ("iconimage".equalsIgnoreCase(tag)) {
			this.iconSrc = DataTreeReader.findValue(attrs, "iconsrc");
			this.iconLink = DataTreeReader.findValue(attrs, "link");
		} else if ("form".equalsIgnoreCase(tag)) {
			this.formAction = DataTreeReader.findValue(attrs, "action");
			this.formMethod = DataTreeReader.findValue(attrs, "method");
		}
	}

	/**
	 * @see ActionTarget#endNode(String)
	 */
	public final void endNode(String name) {
		if ("squaceml".equalsIgnoreCase(name)) {
			this.squaceml = true;
		}
	}

	/**
	 * Return the ith ActionInfo.
	 * 
	 * @param i
	 *            which ActionInfo to retrieve.
	 * 
	 * @return the ith ActionInfo, or <code>null</code> if it doesn't exist.
	 */
	public final ActionInfo getSquare(int i) {
		// Null also for slots childTarget has not yet filled.
		return ((null != this.squares) && (this.squares.length > i) && (0 <= i)) ? this.squares[i] : null;
	}
}
