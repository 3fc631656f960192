package unnamed;

/**
 * Block box that holds a marker box, created by subclasses, next to an inner 
 * box that receives all added children.
 *
 */
public abstract class PaddedItemContainer extends BlockBox {

	/**
	 * The box that receives the added children.
	 */
	private BlockBox innerPanel;
	/**
	 * The box holding the marker from #createMarker().
	 */				
  BlockBox markerPanel;
			
	/** Set once the margins have been reset in #paint(int, StatefulFont). */
	private boolean marginsReset;


	public PaddedItemContainer() {
		setAlignment(65537);

		innerPanel = new BlockBox();
		innerPanel.setAlignment(131073);

		markerPanel = new BlockBox();
		markerPanel.setAlignment(131076);
		// A right margin of 5 separates the marker box from the inner box.
		markerPanel.getStyles().put("margin-right", 5);

		// Goes through super because this class's addChild redirects to innerPanel. The marker
		// box comes first.
		super.addChild(markerPanel);
		super.addChild(innerPanel);
	}

	/** Creates the marker placed in #markerPanel. */
	protected abstract LayoutHandler createMarker();
	public final int measureAt(int width, FormatState state) {
		// The marker is created lazily, only while markerPanel is still empty.
		if (markerPanel.getChildren().size() == 0) {
			markerPanel.addChild(createMarker());
		}
		return super.measureAt(width, state);
	}
	public final int paint(int width, StatefulFont state) {
		// Runs once, until flush() clears the flag.
		if (!marginsReset) {
			innerPanel.getFirstLineHeight(0);
			markerPanel.getFirstLineHeight(0);
			markerPanel.getStyles().put("margin-top", 0);
			marginsReset = true;
		}
		return super.paint(width, state);
	}
	public final void addChild(Stylable child) {
		innerPanel.addChild(child);
	}

	////////////////////////////////////////////////////////////////////////////////////////

	public final boolean breaksBefore() {
		return true;
	}
	public final boolean breaksAfter() {
		// mark a line as full so we'll be stacked further in a single line.
		return true;
	}

	public final void flush() {
		super.flush();
		marginsReset = false;
	}
}
