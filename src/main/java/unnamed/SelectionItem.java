package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Selection item.
 */
public final class SelectionItem extends BaseScreen {

	private MainController indexSource;

	public SelectionItem(GameScreen screen, String title, MainController indexSource) {
		super(screen, title);
		this.indexSource = indexSource;
	}

	public final void paint(Graphics graphics) {
		super.paint(graphics);
		int width;
		// A negative setting value skips the overlay; otherwise the value is the fill width, drawn
		// over the full height.
		if ((width = this.indexSource.getProgress(this.width)) >= 0) {
			screen.fillTranslucentRect(graphics, 1090519039, 0, 0, width, height);
		}
	}
}
