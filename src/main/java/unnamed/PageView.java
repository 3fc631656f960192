/*
 * Shows a page parsed from source as a scrollable, focusable view. openPage installs the parsed
 * FocusCanvas. paint draws it shifted by scrollOffset and records viewHeight, which scrollBy,
 * moveSelection and anchor jumps use as limits, so scrolling before the first paint treats the
 * view as 0 high. Keys go to registered observers and entries that are not in-page anchors go to
 * listeners, while pointer presses, drags and releases either focus items or scroll. scrollBar is
 * public and not assigned here, so it must be set before paint, drags or anchor jumps run with a
 * page.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageView extends BaseScreen implements ScrollListener, KeyValueListener {
    /**
     * Parses sources for openPage; setController swaps its controller.
     */
    private HtmlDocumentBuilder builder;
    /**
     * ImageLoaders that loadImage tries in order.
     */
    private Vector imageSources = new Vector();
    /**
     * Each entry is added as an ExtendedListener but cast to HistoryObserver by handleKey and
     * handleKeys, so each must be both.
     */
    private Vector observers = new Vector();
    /**
     * Receive the onEntry calls that are not in-page anchor jumps.
     */
    private Vector changeListeners = new Vector();
    private FocusCanvas page;
    private boolean initialized = false;
    /**
     * paint resets this to 0; it is subtracted from pointer y before hit tests.
     */
    private int titleHeight;
    /**
     * Each paint sets this to the clip height less titleHeight.
     */
    private int viewHeight;
    private boolean wrapped;
    private boolean focused = false;
    private Image backgroundImage;
    /**
     * Distance scrolled down. scrollBy and anchor jumps keep it within 0 through contentHeight -
     * viewHeight, but setPosition stores any value.
     */
    private int scrollOffset;
    private boolean pressed = false;
    /**
     * Last accepted pointer position, packed as y << 16 | x.
     */
    private int lastPointer;
    /**
     * Sum of accepted drag moves in hundredths of a pixel since the last press; any nonzero sum
     * stops the release from focusing an item.
     */
    protected volatile int dragDistance;
    /**
     * Together with speedOffset it forms the drag divisor speedBase * 100 + speedOffset, which is
     * 100 by default.
     */
    private int speedBase = 1;
    private int speedOffset;
    /**
     * True from press until release, and drags scroll only while it is set.
     */
    protected boolean dragging;
    public ScrollBar scrollBar;
    
    public PageView(GameScreen parent, String name) {
        super(parent, name);
        this.builder = new HtmlDocumentBuilder(this);
    }

    public final Image getBackgroundImage() {
        return this.backgroundImage;
    }

    public final void setBackgroundImage(Image image) {
        this.backgroundImage = image;
    }

    public final void openPage(String source) throws ParseException {
        Object parsed;
        // Only a FocusCanvas result replaces the page; otherwise the previous page stays. A false
        // wrapped value shifts the content sideways in paint.
        this.wrapped = (parsed = this.builder.parse(source, null)) instanceof FocusCanvas;
        if (this.wrapped) {
            this.page = (FocusCanvas) parsed;
            // Rebuilds the new page's items and registers this view as its listener, then shows
            // the page from the top.
            this.page.rebuildItems();
            this.page.addListener(this);
            this.page.getTitle();
            this.scrollOffset = 0;
            this.pressed = false;
        }

    }

    public final void setController(Controller newController) {
        if (newController != null) {
            // A null controller is ignored and the builder keeps its current one.
            this.builder.controller = newController;
        }
    }

    /**
     * Clamps the offset to 0 through contentHeight - viewHeight. For example, 500, 300, offset 180 and
     * delta 50 give 200. viewHeight comes from the last paint. Returns true only when the offset
     * moved.
     */
    public final boolean scrollBy(int delta) {

        if (this.page != null) {
            int maxOffset;
            // When the content is no taller than the view, the offset stays as it is and false is
            // returned.
            if ((maxOffset = this.page.getContentHeight() - this.viewHeight) > 0) {
                int previousOffset = this.scrollOffset;
                this.scrollOffset = Math.max(0, this.scrollOffset + delta);
                this.scrollOffset = Math.min(this.scrollOffset, maxOffset);
                if (this.scrollOffset != previousOffset) {
                    this.screen.requestPaint(true);
                    return true;
                }
            }
        }

        return false;
    }

    public final void scrollToSelection() {
        if (this.page != null) {
            ViewportLayout selected;
            if ((selected = this.page.getItemRelative(0)) != null) {
                // getAnchorY packs the top in the upper 16 bits and the bottom in the lower ones.
                int bottom = selected.getAnchorY() & '\uffff';
                int top = selected.getAnchorY() >> 16;
                // Shows the item only if its top or its bottom lies strictly inside the visible
                // band. For example, offset 100 and view height 300 accept a top of 350, but an
                // item that starts above the band and ends below it is not shown.
                if (top > this.scrollOffset && top < this.viewHeight + this.scrollOffset || bottom > this.scrollOffset && bottom < this.viewHeight + this.scrollOffset) {
                    this.page.showCurrent();
                }
            }
        }

    }

    public final boolean next() {
        return this.moveSelection(1);
    }

    public final boolean previous() {
        return this.moveSelection(-1);
    }

    /**
     * Items with blank hrefs are skipped by widening the step: 1 becomes 2, then 3, until
     * getItemRelative returns null. An item whose getVerticalRange is 0 never takes focus.
     */
    private boolean moveSelection(int step) {
        if (this.page != null) {
            ViewportLayout item;
            if ((item = this.page.getItemRelative(step)) == null) {
                return false;
            }

            String href;
            if ((href = item.getHref()) == null || href.trim().length() == 0) {
                // skip items without an href
                return step != 0 && this.moveSelection(step + (step < 0 ? -1 : 1));
            }

            int range;
            if ((range = item.getVerticalRange()) != 0) {
                // Moving up needs the lower half of range at or below the offset; moving down
                // needs the upper half above the view's bottom edge. With offset 200 and view
                // height 300, a downward move needs an upper half under 500. Otherwise focus stays
                // and false is returned.
                if (step < 0 && (range & '\uffff') >= this.scrollOffset || step > 0 && this.viewHeight + this.scrollOffset > range >> 16) {
                    if (this.page.moveFocus(step)) {
                        this.screen.requestPaint(true);
                        return true;
                    }

                    return false;
                }
            }
        }

        return false;
    }

    public final void addImageSource(ImageLoader loader) {
        this.imageSources.addElement(loader);
    }

    public final Image loadImage(String url) {
        Enumeration sources = this.imageSources.elements();
        Object image = null;

        try {
            while (image == null && sources.hasMoreElements()) {
                ImageLoader loader = (ImageLoader) sources.nextElement();

                try {
                    // An OutOfMemoryError counts as no image and the next loader is tried; any
                    // other exception ends the search.
                    image = loader.loadImage(url, Alignment.LEFT);
                } catch (OutOfMemoryError e) {
                    image = null;
                }
            }
        } catch (Exception ignored) {
        }

        // Falls back to the background image, which may be null.
        return image != null ? (Image) image : this.backgroundImage;
    }

    public final void onEntry(String key, Object value) {
        // A key starting with '#' with a ViewportLayout value is an in-page anchor; every other
        // entry goes to each listener in turn.
        if (key == null || key.charAt(0) != '#' || !(value instanceof ViewportLayout)) {
            Enumeration listeners = this.changeListeners.elements();

            while (listeners.hasMoreElements()) {
                ((KeyValueListener) listeners.nextElement()).onEntry(key, value);
            }

        } else {
            // in-page anchor: scroll to it and select the next item
            ViewportLayout anchor = (ViewportLayout) value;
            int target;
            // An anchor whose top is 0 or less changes nothing, not even the selection.
            if ((target = anchor.getAnchorY() >> 16) > 0) {
                if (this.page != null) {
                    int maxOffset;
                    if ((maxOffset = this.page.getContentHeight() - this.viewHeight) > 0) {
                        int previousOffset = this.scrollOffset;
                        // Clamped like scrollBy: content 1000 high with view height 300 turns a
                        // target of 800 into 700.
                        this.scrollOffset = Math.max(0, target);
                        this.scrollOffset = Math.min(this.scrollOffset, maxOffset);
                        if (this.scrollOffset != previousOffset) {
                            this.screen.requestPaint(true);
                        }
                        // The scroll bar is updated even when the offset did not change.
                        this.scrollBar.scrollTo(this.scrollOffset);
                    }
                }
                // Then tries to move focus one item forward, as next does.
                this.moveSelection(1);
            }

        }
    }

    public final void addListener(KeyValueListener listener) {
        this.changeListeners.addElement(listener);
    }

    public final void addObserver(ExtendedListener observer) {
        this.observers.addElement(observer);
    }

    private void fireEvent(int type, int x, int y) {
        Enumeration entries = this.observers.elements();

        while (entries.hasMoreElements()) {
            entries.nextElement();
        }
    }

    /**
     * A key press goes to every observer; the result is always null, so the focus stays here.
     */
    public final int[] handleKey(int keyCode) {
        Enumeration entries = this.observers.elements();

        while (entries.hasMoreElements()) {
            ((HistoryObserver) entries.nextElement()).onKeyEvent(0, keyCode);
        }

        return null;
    }

    /** A repeated key goes to every observer. */
    public final void handleKeys(int keyCode) {
        Enumeration entries = this.observers.elements();

        while (entries.hasMoreElements()) {
            ((HistoryObserver) entries.nextElement()).onKeyEvent(1, keyCode);
        }
    }

    public final void pointerPressed(int x, int y) {
        boolean handled = false;
        this.dragging = true;
        this.lastPointer = y << 16 | x;
        // Cleared on each press so that a release without a drag can focus the touched item.
        this.dragDistance = 0;
        if (this.page != null) {
            // Converts screen y to page y by removing the title height and adding the scroll
            // offset.
            ViewportLayout item = this.page.findItemAt(x, y - this.titleHeight + this.scrollOffset);
            if (item != null && this.page.focusItem(item)) {
                handled = true;
                this.screen.requestPaint(true);
            }
        }

        if (handled == false) {
            this.fireEvent(0, x, y);
        }
    }

    public final void pointerDragged(int x, int y) {
        if (!this.dragging) {
            this.fireEvent(1, x, y);
        } else {
            int deltaY;
            // Moves of 6 pixels or less are ignored. lastPointer changes only on accepted moves,
            // so small steps add up until they pass the threshold. For example, deltaY 20,
            // speedBase 1 and speedOffset 0 add 20 * 10000 / 100 = 2000 hundredths of a pixel,
            // and the page scrolls 20 pixels against the move. speedBase * 100 + speedOffset
            // must not be 0.
            if (Math.abs(deltaY = y - (this.lastPointer >> 16)) > 6) {
                int distance = deltaY * 10000 / (this.speedBase * 100 + this.speedOffset);
                this.dragDistance += distance;
                this.lastPointer = y << 16 | x;
                // Integer division drops fractions of a pixel, so 150 hundredths scrolls by 1.
                this.scrollBy(-distance / 100);
                // Keeps the scroll bar in step even when scrollBy clamped or refused the move.
                this.scrollBar.scrollTo(this.scrollOffset);
            }

        }
    }

    public final void pointerReleased(int x, int y) {
        boolean handled = false;
        if (this.dragging) {
            this.dragging = false;
            this.lastPointer = 0;
        }

        if (this.page != null) {
            ViewportLayout item = this.page.findItemAt(x, y - this.titleHeight + this.scrollOffset);
            // A release that ends a drag opens no link.
            if (item != null && this.dragDistance == 0) {
                this.page.focusItem(item);
                this.page.showCurrent();
                handled = true;
                this.screen.requestPaint(true);
            }
        }

        if (handled == false) {
            this.fireEvent(2, x, y);
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        int width = g.getClipWidth();
        int height = g.getClipHeight();
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        int contentHeight = 0;
        this.titleHeight = 0;
        g.setColor(11513775);
        g.fillRect(0, 0, width, this.titleHeight);
        g.translate(0, this.titleHeight);
        // The scroll limits in scrollBy, moveSelection and anchor jumps depend on this value.
        this.viewHeight = height - this.titleHeight;
        if (this.page != null) {
            g.setClip(0, 0, width, height);
            this.page.paintBackground(g);
            // Shifts the content up by the scroll offset; the translate after painting restores
            // the origin.
            g.translate(0, -this.scrollOffset);
            if (this.wrapped) {
                this.page.paintContent(g);
            } else {
                // When the page is not wrapped, the content is drawn shifted width + 8 to the
                // right and then shifted back.
                g.translate(width + 8, 0);
                this.page.paintContent(g);
                g.translate(-(width + 8), 0);
            }

            g.translate(0, this.scrollOffset);
            g.setClip(0, 0, width, height);
            // Scroll steps are the excess of content over height: 900 high in 600 give 300.
            if ((contentHeight = this.page.getContentHeight()) <= height) {
                this.scrollBar.setSteps(0);
            } else {
                this.scrollBar.setSteps(contentHeight - height);
            }
        } else {
            // Without a page, the view is filled with one flat color.
            g.setColor(16777215);
            g.fillRect(0, 0, width, height);
        }

    }

    public final void setPosition(int offset) {
        // Stores the offset unchecked and requests no repaint.
        this.scrollOffset = offset;
    }

    public final int getScrollOffset() {
        return this.scrollOffset;
    }

    public final boolean drawsFocusFrame() {
        return false;
    }

    public final boolean matchesName(String candidate) {
        return null == candidate ? false : candidate.equals(super.name);
    }

    public final void setFocusBounds(int[] keys) {
        // The keys are ignored; the view pushes itself onto the screen.
        this.screen.pushItem(this, null);
    }

    public final boolean hasPrevious() {
        // True when nothing is focused yet and the page has items, or when focusIndex equals the
        // item count.
        if (this.page != null && (this.page.focusIndex == -1 && this.page.items.size() > 0 || this.page.focusIndex == this.page.items.size())) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isFirstPage() {
        if (null != this.page) {
            if (0 == this.page.focusIndex) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public final boolean isLastPage() {
        if (null != this.page && null != this.page.items) {
            // With no items and focusIndex -1 this is also true, since size() - 1 is -1.
            if (this.page.items.size() - 1 == this.page.focusIndex) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public final int getPageIndex() {
        // Both this method and getPageCount return -1 when there is no page or no item list.
        if (null != this.page && null != this.page.items) {
            return this.page.focusIndex;
        } else {
            return -1;
        }
    }

    public final int getPageCount() {
        if (null != this.page && null != this.page.items) {
            return this.page.items.size();
        } else {
            return -1;
        }
    }
}
