package unnamed;

/**
 * Block box that holds a content box, created by subclasses, next to an inner 
 * box that receives all added children.
 *
 */
public abstract class PaddedItemContainer extends BlockBox {

	/**
	 * The box that receives the added children.
	 */
	private BlockBox innerPanel;
	/**
	 * The box holding the content from #createContent().
	 */				
  BlockBox contentPanel;
			
	/** Set once the margins have been reset in #paint(int, StatefulFont). */
	private boolean marginsReset;


	public PaddedItemContainer() {
		setAlignment(65537);

		innerPanel = new BlockBox();
		innerPanel.setAlignment(131073);

		contentPanel = new BlockBox();
		contentPanel.setAlignment(131076);
		// A right margin of 5 separates the content box from the inner box.
		contentPanel.getStyles().put((Object) "margin-right", 5);

		// Goes through super because this class's addChild redirects to innerPanel. The content
		// box comes first.
		super.addChild(contentPanel);
		super.addChild(innerPanel);
	}

	/** Creates the content placed in #contentPanel. */
	protected abstract LayoutHandler createContent();
	public final int measureAt(int i, FormatState p) {
		// Content is created lazily, only while contentPanel is still empty.
		if (contentPanel.getChildren().size() == 0) {
			contentPanel.addChild(createContent());
		}
		return super.measureAt(i, p);
	}
	public final int paint(int i, StatefulFont p) {
		// Runs once, until flush() clears the flag.
		if (!marginsReset) {
			innerPanel.getFirstBaseline(0);
			contentPanel.getFirstBaseline(0);
			contentPanel.getStyles().put((Object) "margin-top", 0);
			marginsReset = true;
		}
		return super.paint(i, p);
	}
	public final void addChild(Stylable i) {
		innerPanel.addChild(i);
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
