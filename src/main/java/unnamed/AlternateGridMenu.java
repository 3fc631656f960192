package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The promotion grid below the main grid. It has no parent to keep clear of, and the band it
 * shares with the main grid draws its bottom piece here.
 */
public final class AlternateGridMenu extends GridMenu {

	public AlternateGridMenu(MainController controller, String type, Font f, boolean drawBG, Mailbox mailbox, ImageLoader loader) {
		super(null == controller ? null : controller.rootPanel, type);
		font = f;
		showBackground = drawBG;
		dispatcher = mailbox;
		imageLoader = loader;
		layout.cellSize = 2;
		if (font != null) {
			layout.cellSize = f.getHeight();
		}
		selection = SelectionCursor.create(this);
	}

	public final int getTopOffset() {
		return 2;
	}

	public final void updateLayout() {
		layout.columns = (width - 1) / layout.cellSize;
		layout.rows = (height - 1) / layout.cellSize;
		layout.gridWidth = layout.columns * layout.cellSize;
		layout.gridHeight = layout.rows * layout.cellSize;
		layout.pageSize = layout.columns * layout.rows;
	}
}
