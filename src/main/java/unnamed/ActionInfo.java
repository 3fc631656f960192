package unnamed;

import java.util.Vector;

/**
 * One square of a grid page: its title, link, access key, colour and the
 * actions its tool-tip offers. DataTreeReader fills it from the page tree:
 * each child node of "squaregrid" (named "square") is one square, with the attributes
 * <ul>
 * <li>"title": the title shown in the tool-tip (and its first letter as a key),</li>
 * <li>"link": the address the square opens,</li>
 * <li>"accesskey": the character drawn on the square and typed to reach it,</li>
 * <li>"color": the square's colour as hex digits, AARRGGBB or RRGGBB (opaque), a leading '#' allowed,</li>
 * </ul>
 * and a child node "action" per tool-tip entry, with the attributes "title"
 * (the entry's text) and "link" (its address).
 */
public final class ActionInfo implements ActionTarget {
	private String title = null;
	private String link = null;
	private int accessKey = -1;
	private Integer color = null;
	private Vector entries = new Vector();

	/**
	 * @see ActionTarget#childTarget(String)
	 */
	public final ActionTarget childTarget(String tag) {
		// The actions below a square fill the square itself.
		return this;
	}

	/**
	 * @see ActionTarget#startNode
	 */
	public final void startNode(String tag, String[] attrs, String text, int length, String parent) {
		if ("action".equalsIgnoreCase(tag)) {
			String label = DataTreeReader.findValue(attrs, "title");
			String url = DataTreeReader.findValue(attrs, "link");
			if (null != label && null != url) {
				entries.addElement(new String[] { label, url });
			}
			return;
		}
		this.title = DataTreeReader.findValue(attrs, "title");
		this.link = DataTreeReader.findValue(attrs, "link");
		String key = DataTreeReader.findValue(attrs, "accesskey");
		if (null != key && key.length() > 0) {
			this.accessKey = key.charAt(0);
		}
		String value = DataTreeReader.findValue(attrs, "color");
		if (null != value) {
			if (value.startsWith("#")) {
				value = value.substring(1);
			}
			try {
				int argb = (int) Long.parseLong(value, 16);
				if (value.length() <= 6) {
					argb |= 0xFF000000;
				}
				this.color = new Integer(argb);
			} catch (NumberFormatException e) {
				this.color = null;
			}
		}
	}

	/**
	 * @see ActionTarget#endNode(String)
	 */
	public final void endNode(String name) {
	}

	public final void setLabel(String label) {
		this.title = label;
	}

	public final void setTarget(String target) {
		this.link = target;
	}

	/** The title, or null when the square has none. */
	public final String getTitle() {
		return title;
	}

	/** The title, or "" when the square has none. */
	public final String getLabel() {
		return (null == title) ? "" : title;
	}

	/** The address the square opens. */
	public final String getLink() {
		return link;
	}

	/** The square's address, which share and add resolve against the grid's page. */
	public final String getName() {
		return link;
	}

	/** The tool-tip entries, each {title, link}, or null when there are none. */
	public final String[][] getEntries() {
		if (entries.size() == 0) {
			return null;
		}
		String[][] result = new String[entries.size()][];
		entries.copyInto(result);
		return result;
	}

	/** The access-key character, or -1 when there is none. */
	public final int getActionId() {
		return accessKey;
	}

	/** The colour (ARGB), or null when the square has none. */
	public final Integer getIntValue() {
		return color;
	}
}
