package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextItem extends GridMenu {

  public TextItem(GameScreen parent, String name, Font f,
      boolean drawBG, Mailbox ed, ImageLoader picLoader) {
    super(parent, name);

    font = f;
    showBackground = drawBG;
    layout.left = 2;

    dispatcher = ed;
    imageLoader = picLoader;

    if (font != null) {
      layout.left = f.getHeight();
    }
    selection = SelectionCursor.create(this);
  }

  public final int getTopOffset() {
    return 1;
  }

  protected final void paintBackground(Graphics g, Page items) {
    g.fillRect(0, 0, width, height);
  }

  public final void setFocusBounds(int[] newCellIdex) {
    screen.pushItem(this, null);
    if (items != null && newCellIdex != null) {
      if (items.squares != null) {
        // check if the change forwards is out of bounds:
        if (2 == newCellIdex[0]) {
          // Direction 2 moves the selection to the last item of the current page, clamped to the
          // last square.
          selection.index = ((selection.step *
              layout.padding) - 1) + layout.padding;
          if (selection.index >= items.squares.length) {
            selection.index = items.squares.length - 1;
          }
        }

        if (5 == newCellIdex[0]) {
          // Direction 5 moves the selection to the first item of the current page.
          selection.index = selection.step * layout.padding;
        }
      }
    }
    notifyCursor();
  }

  public final int[] edgeFocusRegion(int direction) {
    if (2 == direction) {
      // Direction 2 in the first column, or with no selection, leaves this item via the cursor
      // bounds.
      if (selection.index < 0 ||
          (0 < selection.owner.layout.top &&
          selection.index % selection.owner.layout.top == 0)) {
        int[] falseMove = cursorBounds(direction);
        return falseMove;
      }

    } else if (5 == direction && 0 < selection.owner.layout.top &&
          selection.index >= 0 &&
          (((selection.index % selection.owner.layout.top) + 1) %
              selection.owner.layout.top == 0 ||
                  selection.index == selection.owner.getItemCount() - 1)) {

      int[] falseMove = cursorBounds(direction);
      return falseMove;
    }

    if (1 == direction) {
      if (selection.hasPreviousPage()) {
        return cursorBounds(direction);
      }

    } else if (6 == direction) {
      if (selection.hasNextPage()) {
        return cursorBounds(direction);
      }
    }
    return null;
  }

  public final void updateLayout() {
    // Cell size comes from the height. E.g. height 41 and width 101 give cell 20, 5 columns, 2
    // rows and 10 items per page.
    layout.left = (height - 1) / 2;
    layout.top = (width - 1) / layout.left;
    layout.right = (height - 1) / layout.left;
    layout.bottom = layout.top * layout.left;
    layout.spacing = layout.right * layout.left;
    layout.padding = layout.top * layout.right;
  }
}
