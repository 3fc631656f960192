package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextItem extends GridMenu {

  public TextItem(GameScreen parent, String type, Font f,
      boolean drawBG, Mailbox mailbox, ImageLoader picLoader) {
    super(parent, type);

    font = f;
    showBackground = drawBG;
    layout.cellSize = 2;

    dispatcher = mailbox;
    imageLoader = picLoader;

    if (font != null) {
      layout.cellSize = f.getHeight();
    }
    selection = SelectionCursor.create(this);
  }

  public final int getTopOffset() {
    return 1;
  }

  protected final void paintBackground(Graphics g, Page items) {
    g.fillRect(0, 0, width, height);
  }

  public final void setFocusBounds(int[] hint) {
    screen.pushItem(this, null);
    if (items != null && hint != null) {
      if (items.squares != null) {
        // check if the change forwards is out of bounds:
        if (Canvas.LEFT == hint[0]) {
          // LEFT moves the selection to the last item of the current page, clamped to the
          // last square.
          selection.index = ((selection.page *
              layout.pageSize) - 1) + layout.pageSize;
          if (selection.index >= items.squares.length) {
            selection.index = items.squares.length - 1;
          }
        }

        if (Canvas.RIGHT == hint[0]) {
          // RIGHT moves the selection to the first item of the current page.
          selection.index = selection.page * layout.pageSize;
        }
      }
    }
    notifyCursor();
  }

  public final int[] edgeFocusRegion(int direction) {
    if (Canvas.LEFT == direction) {
      // LEFT in the first column, or with no selection, leaves this item via the cursor
      // bounds.
      if (selection.index < 0 ||
          (0 < selection.owner.layout.columns &&
          selection.index % selection.owner.layout.columns == 0)) {
        return cursorBounds(direction);
      }

    } else if (Canvas.RIGHT == direction && 0 < selection.owner.layout.columns &&
          selection.index >= 0 &&
          (((selection.index % selection.owner.layout.columns) + 1) %
              selection.owner.layout.columns == 0 ||
                  selection.index == selection.owner.getItemCount() - 1)) {

      return cursorBounds(direction);
    }

    if (Canvas.UP == direction) {
      if (selection.isOnTopRow()) {
        return cursorBounds(direction);
      }

    } else if (Canvas.DOWN == direction) {
      if (selection.isOnBottomRow()) {
        return cursorBounds(direction);
      }
    }
    return null;
  }

  public final void updateLayout() {
    // Cell size comes from the height. E.g. height 41 and width 101 give cell 20, 5 columns, 2
    // rows and 10 items per page.
    layout.cellSize = (height - 1) / 2;
    layout.columns = (width - 1) / layout.cellSize;
    layout.rows = (height - 1) / layout.cellSize;
    layout.gridWidth = layout.columns * layout.cellSize;
    layout.gridHeight = layout.rows * layout.cellSize;
    layout.pageSize = layout.columns * layout.rows;
  }
}
