package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Selection item.
 */
public final class SelectionItem extends BaseScreen {

	private MainController controller;

	public SelectionItem(GameScreen screen, String type, MainController controller) {
		super(screen, type);
		this.controller = controller;
	}

	public final void paint(Graphics graphics) {
		super.paint(graphics);
		int width;
		// A negative progress skips the overlay; otherwise the progress is the fill width, drawn
		// over the full height.
		if ((width = this.controller.getProgress(this.width)) >= 0) {
			screen.fillTranslucentRect(graphics, 1090519039, 0, 0, width, height);
		}
	}
}
