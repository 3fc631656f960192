package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that holds the focusable elements of its root group as a list
 * and moves the focus between them.
 */
public abstract class FocusCanvas extends Canvas implements Renderable {
    /** Contains all focusable elements. */
    protected Vector items = new Vector(); 
    /**
     * -1 means nothing is focused. moveFocus(1) from -1 focuses index 0.
     */
    protected int focusIndex = -1;
    private Vector listeners = new Vector();

    /**
     * Sets the command that will be added to the root element.
     *
     * @param com
     */
    public abstract void setCanvasCommand(Navigable com);

    /** Returns the styles of the canvas. */
    public abstract BoxProperties getStyles();

    public final void setParent(NodeContainer parent) {
    }

    public abstract String getTitle();

    public abstract NodeContainer getRootGroup();

    public abstract void addChild(Stylable renderer);

    public abstract ComponentVector getChildren();

    public abstract int getContentHeight();

    public abstract void paintContent(Graphics g);

    public abstract void paintBackground(Graphics g);

    /**
     * Adds a entry listener.
     * @param listener
     */
    public final void addListener(KeyValueListener listener) {
        listeners.addElement(listener);
    }

    // Notifes listeners with events
    protected final void notifyListeners(String key, Object value) {
        // Listeners are notified in the order they were added. A listener added twice is notified
        // twice.
        Enumeration enume = listeners.elements();
        while (enume.hasMoreElements()) {
            KeyValueListener listener = (KeyValueListener)enume.nextElement();
            listener.onEntry(key, value);
        }
    }

    /**
     * Returns a ViewportLayout if the mouse cursor matches an area
     * possesed by that item. The z-order is not checked and the first
     * item found with the area is returned.
     *
     * @param x: the new x-position of the mouse.
     * @param y: the new y-position of the mouse.
     * @return the matching ViewportLayout or null if not found.
     */
    public final ViewportLayout findItemAt(int x, int y) {
        ViewportLayout item = null;
        // Returns the first hit in list order. The cast relies on collectItems adding only
        // ViewportLayout objects.
        for (int i=0; i  < items.size(); i++) {
            item = (ViewportLayout) items.elementAt(i);
            if (item.isInside(x, y)) return item;
        }
        return null;
    }

    /**
     * Gets the item with an relative offset from the current position.
     *
     * @param relative offset to current position
     */
    public final ViewportLayout getItemRelative(int relative) {
        // With focusIndex 2 and 4 items, relative 1 gives index 3 and relative 2 gives null.
        // relative 0 returns the current item only if one is focused.
        if ((relative > 0 && focusIndex + relative < items.size()) ||
            (relative < 0 && focusIndex + relative >= 0 && focusIndex + relative < items.size()) ||
            (relative == 0 && focusIndex >= 0 && focusIndex < items.size())) {

            return (ViewportLayout) items.elementAt(focusIndex + relative);
        } else {
            return null;
        }
    }

    /**
     * Informs the current component that it will be visible.
     */
    public final void showCurrent() {
        // The range check also covers a focusIndex left stale by rebuildItems.
        if (focusIndex >= 0 && focusIndex < items.size()) {
            ((ViewportLayout) items.elementAt(focusIndex)).scrollNext();
        }
    }

    /**
     * Moves the focus to another item.
     *
     * @param  dir the relative selection of the item.<br>
     * -1, 0 and 1 are values that can be used.
     * @return true if focus could be moved, false in other cases.
     */
    public final boolean moveFocus(int dir) {
        // dir 0 never moves focus. Larger steps jump, so with focusIndex 0, dir 3 and 4 items,
        // focus moves to index 3.
        boolean moved = false;
        // Checks that the target index is inside the list
        // and that the direction is not zero
        if ((dir > 0 && focusIndex + dir  < items.size()) ||
            (dir < 0 && focusIndex + dir >= 0 && focusIndex + dir < items.size())
           ) {
            // The old item is blurred before the index changes, because blurCurrent works on
            // focusIndex.
            blurCurrent();
            // Moves to the target element
            focusIndex += dir;
            ((ViewportLayout) items.elementAt(focusIndex)).isAtEnd();
            moved = true;
        }
        return moved;
    }

    /**
     * Directly focuses a ViewportLayout. If the item is not present
     * the method does nothing.
     *
     * @param item: the item to focus on otherwise false is returned.
     * @return true of the item could be focused.
     */
    public final boolean focusItem(ViewportLayout item) {
        boolean focused = false;
        // indexOf compares with equals. A missing item leaves the focus unchanged.
        int idx = items.indexOf(item);
        // Checks that the item is in the list
        if (idx != -1) {
            blurCurrent();
            // Focusing the already focused item blurs it and then focuses it again.
            focusIndex = idx;
            ((ViewportLayout) items.elementAt(focusIndex)).isAtEnd();
            focused = true;
        }

        return focused;
    }

    /** Blurs the current element without changing the focus or selection. */
    public final void blurCurrent() {
        if (focusIndex >= 0 && focusIndex < items.size()) {
            ((ViewportLayout) items.elementAt(focusIndex)).isAtStart();
        }
    }

    /**
     * Goes through the root elements list and populates
     * the list of items.
     */
    public final void rebuildItems() {
        // focusIndex is kept, so after a rebuild it may point to another item or past the end.
        items.removeAllElements();
        collectItems(getRootGroup());
    }

    private void collectItems(NodeContainer container) {
        Object child = null;
        Vector children = container.getChildren();
        for (int i=0; i < children.size(); i++) {
            child = children.elementAt(i);
            // An element that is both a ViewportLayout and a NodeContainer is added before its
            // children, giving depth-first order.
            if (child instanceof ViewportLayout) {
                items.addElement(child);
            }
            if (child instanceof NodeContainer) {
                collectItems((NodeContainer) child);
            }
        }
    }
}
