package unnamed;

import java.util.Vector;

/**
 * Class to maintain a stack of history entries, has
 * static methods to access current entry and navigate 
 * forwards and backwards.  All methods are static 
 * since there can only be one history stack in use
 * at any one time.
 *
 */
public final class NavigationHistory {
	/** Vector of ItemDescriptor entries, newest first. */
	private static Vector history = new Vector();

	/** pointer into history stack to the current location,
	 * index zero is the newest entry.
	 */
	private static int historyIndex = 0;


	public static String getCurrentUrl() {
		new StringBuffer().append("History.getHistoryCurrentReqUrl(). historyIndex: ").
		       			append(historyIndex).toString();
		if (null != history) {
			if (history.size() > 0) {
				// Needs historyIndex to be inside the vector whenever it is non-empty.
				return ((ItemDescriptor) 
						history.elementAt(historyIndex)).url;
			}
		}
		return null;
	}
	public static String[] getCurrentArgs() {
		if (null != history) {
			if (history.size() > 0) {
				if (historyIndex < history.size()) {
					return ((ItemDescriptor) 
							history.elementAt(historyIndex)).args;
				}
			}
		}
		return null;
	}
	
	public static int getCurrentScrollPosition() {
		int pos = -1;
		if (null != history) {
			if (history.size() > 0) {
				// The scroll position is kept in scrollPosition. Returns -1 for an empty history.
				pos = ((ItemDescriptor)history.elementAt(historyIndex)).scrollPosition;
			}
		}
		return pos;
	}
	public static void setCurrentScrollPosition(int position) {
		if (null != history) {
			if (history.size() > 0) {
				((ItemDescriptor)history.elementAt(historyIndex)).scrollPosition = position;
			}
		}
	}
	
	public static void setCurrentState(int state) {
		if (null != history) {
			if (history.size() > 0) {
				((ItemDescriptor)history.elementAt(historyIndex)).state = state;
			}
		}
	}

	public static void setCurrentResult(int flags, int[] offsets) {
		ItemDescriptor i;
		if (null != history) {
			if (history.size() > 0) {
				i = ((ItemDescriptor)history.elementAt(historyIndex));
				// A result is stored only while the entry's state is 0. The getters return -1 or
				// null otherwise.
				if (i.state == 0) {
					i.resultCode = flags;
					i.resultData = offsets;
				}
			}
		}		
	}

	public static int getCurrentResultCode() {
		if (null != history) {
			if (history.size() > 0) {
				ItemDescriptor i = ((ItemDescriptor)history.elementAt(historyIndex));
				if (i.state == 0) {
					return i.resultCode;
				}
			}
		}
		return -1;
	}

	public static int[] getCurrentResultData() {
		if (null != history) {
			if (history.size() > 0) {
				ItemDescriptor i = ((ItemDescriptor)history.elementAt(historyIndex));
				if (i.state == 0) {
					return i.resultData;
				}
			}
		}
		return null;
	}


	public static int getCurrentState() {
		if (null != history) {
			if (history.size() > 0) {
				ItemDescriptor i = ((ItemDescriptor)history.elementAt(historyIndex));
				return i.state;
			}
		}
		return -1;
	}
		
	public static void goBack() {
		if (!isAtStart()) {
			// Moves toward index 0, the newest entry. goForward moves toward older entries.
			historyIndex--;
		}
	}
	public static void goForward() {
		if (!isAtEnd()) {
			historyIndex++;
		}
	}
	public static boolean isAtStart() {
		if (historyIndex == 0) return true;
		return false;
	}
	public static boolean isAtEnd() {
		// Also true for an empty history, since size-1 is then -1.
		if (historyIndex >= history.size()-1) return true;
		return false;
	}
	protected static void addEntry(String url, String title, int scrollPosition, int state, String[] args) {
		// simple implementation, just keep a history of the last 20 items.
		if (history.size() >= 20)
			history.setSize(19);
		ItemDescriptor i = new ItemDescriptor(url, title, 0, -1, 0);
		i.args = args;
		// New entries go in at index 0. historyIndex is not adjusted here.
		history.insertElementAt(i, 0);
	}

	protected static void clearForward() {
		// Drops every entry newer than the current one, leaving it at index 0. E.g. index 3
		// removes three entries.
		while (historyIndex > 0) {
			// position is not the current item, remove all the others
			history.removeElementAt(0);
			historyIndex--;
		}		
	}
}
