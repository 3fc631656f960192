/*
 * Screen item that fills its whole box through the game screen's translucent fill. Its layout
 * takes the top edge and height from the controller's squares and bottom bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BoxItem extends BaseScreen {
	private MainController mainController;
	//-------------------------------------------------------------------------
	public BoxItem(GameScreen main, String tag, MainController mainController) {
		super(main, tag);
		this.mainController = mainController;
	}
	//-------------------------------------------------------------------------
	public final void paint(Graphics g) {
		// The colour is written back into the field on every paint, so any earlier value is
		// replaced before the fill.
		this.color = 0xff000000;
		this.screen.fillTranslucentRect(g, this.color, 0, 0, this.width, this.height);
	}
	//-------------------------------------------------------------------------
	public final void updateLayout() {
		// Fill the space between the third square and the bottom bar
		this.y = this.mainController.squares[2].y + this.mainController.squares[2].height;
		// Example: a third square ending at 120 and a bottom bar at 300 give y 120 and height 180.
		this.height = this.mainController.bottomBar.y - this.y;
	}
}
