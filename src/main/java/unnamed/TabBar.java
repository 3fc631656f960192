/*
 * Horizontal tab strip that draws the tabs of the host GridMenu's current Page in one row. It
 * pages through them with < and > arrows and sends a TAB_NAV message carrying the resolved link of
 * a chosen tab. paint lays out tabs from firstVisibleTab and records each drawn tab's x and width
 * in tabBounds, along with visibleEnd, visibleCount and the arrow flags. The pointer and key
 * handlers read those values, so they act on the layout of the last paint. Focus and press share
 * one code: -1 none, -2 right arrow, -3 left arrow, otherwise a tab. A message set by setMessage
 * replaces the tabs with text that scrolls in from the right until it has passed.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TabBar extends BaseScreen implements Scrollable {
    /**
     * Tag of messages posted to the host dispatcher; the value is the resolved link of the chosen
     * tab.
     */
    public static final int TAB_NAV = TaggedValue.intern("SQUACEML_TAB_NAV");
    /**
     * Rows are per visible slot, not per tab: [0] is the text x and [1] the text width, filled by
     * paint from slot 0 upward. The array is reallocated with one row per tab whenever the page's
     * tab list changes.
     */
    private int[][] tabBounds = null;
    private TabHandler[] tabs = null;
    /**
     * Slot under a pointer press, -2 or -3 for an arrow, -1 when none; pointerReleased acts only
     * when this is not -1.
     */
    private int pressedTab = -1;
    /**
     * Key handling and computeTabRect treat a non-negative value as a tab index, while the pointer
     * handlers and paint's accent color treat it as a slot counted from firstVisibleTab.
     */
    private int focusedTab = -1;
    /**
     * ARGB ints: highlight marks the page's selected tab, accent marks the pointer-pressed slot,
     * and textColor (opaque white) is also used for the arrows and dividers.
     */
    private int highlightColor = -26368;
    private int textColor = -1;
    private int accentColor = -8421505;
    private GridMenu host;
    /**
     * Set on the first paint to twice the width of a space, e.g. a 4 px space gives 8.
     */
    private int padding = -1;
    private int firstVisibleTab = 0;
    /**
     * One past the last tab drawn by the last paint; paging right starts the next page here.
     */
    private int visibleEnd = -1;
    private int rightLimit;
    /**
     * Number of slots drawn by the last paint; pointerPressed hit-tests only that many rows of
     * tabBounds.
     */
    private int visibleCount = -1;
    private boolean hasLeftArrow = false;
    private boolean hasRightArrow = false;
    private int rightArrowX = -1;
    private int leftArrowX = -1;
    /**
     * Start of the page before the current one, -1 on the first page; history holds the older
     * starts, so together they lead back to tab 0.
     */
    private int savedStart = -1;
    private Stack history = null;
    private boolean initialized = false;
    private long messageStartTime = 0;
    private String message = null;
    private RepaintManager listener = null;

    public TabBar(GameScreen screen, GridMenu grid, String type) {
        super(screen, type);
        host = grid;
    }

    public final void setMessage(final String m) {
        messageStartTime = System.currentTimeMillis();
        message = m;
    }

    public final void paint(final Graphics g) {
        int textWidth;
        TabHandler t;
        int offsetY;

        Page pg = host.items;

        // The font is created lazily, so padding is measured with this plain medium font even when
        // boldFonts draws in bold.
        if (null == super.font) {
            initFont();
        }

        if (screen.boldFonts) {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                    Font.SIZE_MEDIUM));
        } else {
            g.setFont(font);
        }

        if (padding < 0) {
            padding = super.font.charWidth(' ') << 1;
        }

        rightLimit = width - (super.indent + (padding << 1));

        // A new tab list is detected by identity; a page with a null list clears tabs and
        // tabBounds on every paint.
        if ((pg != null) && ((tabs != (pg.tabList)) || ((pg.tabList) == null))) {
            tabs = pg.tabList;

            if (tabs != null) {
                tabBounds = new int[tabs.length][2];
            } else {
                tabBounds = null;
            }
        }

        long offsetX;

        String m2print = message;
        offsetY = (height / 2) - (super.font.getHeight() / 2);

        if (Config.baselineFix) {
            offsetY += (super.font.getHeight() -
            super.font.getBaselinePosition()) - (borderWidth << 1);
        }

        // With no message the tabs are drawn; while a message is set, only the scrolling message
        // is drawn.
        if (m2print == null) {
            if ((font != null) && (tabs != null) && (tabBounds != null)) {
                int textX = padding / 2;

                int textY = (height / 2) - (font.getHeight() / 2);
                // drawString does not accept VCENTER as a text anchor, so TOP is used and textY
                // centers the text by hand.
                int alignment = (super.alignment & ~Graphics.VCENTER) | Graphics.TOP;

                if (Config.baselineFix) {
                    if (!screen.debugFlag || (screen.useBuffer)) {
                        textY += (font.getHeight() -
                        font.getBaselinePosition()) / 2;
                    } else {
                        textY -= (font.getHeight() -
                        font.getBaselinePosition()) / 2;
                    }
                }

                int i = 0;

                // Tiles the background image from the top-left corner until it covers the whole
                // bar.
                if (visible && (image != null)) {
                    for (int j = 0; j < width; j += image.getWidth()) {
                        for (int k = 0; k < height; k += image.getHeight()) {
                            g.drawImage(image, j, k, Graphics.TOP |
                                Graphics.LEFT);
                        }
                    }
                }

                // Starts at the first tab and moves one past each tab drawn.
                visibleEnd = firstVisibleTab;

                // A left arrow appears only after paging past tab 0, and the first tab is then
                // drawn after it.
                if (firstVisibleTab > 0) {
                    g.setColor(textColor);

                    String leftArrow = "<";
                    g.drawString(leftArrow, textX, textY, alignment);
                    leftArrowX = textX;
                    textX += padding + font.stringWidth(leftArrow) + 1;
                    hasLeftArrow = true;
                } else {
                    hasLeftArrow = false;
                }

                hasRightArrow = false;
                visibleCount = 0;

                // Stops at the end of the list or at the first null entry, since Page.childTarget
                // fills tabList front to back.
                for (int i2 = firstVisibleTab;
                        (i2 < tabs.length) && (null != tabs[i2]); i2++) {
                    tabBounds[i][0] = textX;
                    t = tabs[i2];

                    String str;

                    // A tab without text is skipped and takes no slot; the next tab overwrites its
                    // tabBounds row.
                    if ((str = t.text) != null) {
                        tabBounds[i][1] = textWidth = font.stringWidth(str);
                    } else {
                        continue;
                    }

                    // A first slot too wide to fit is still drawn, cut to 15 characters plus " ...
                    // ". visibleEnd then moves past it, so paging right always advances at least
                    // one tab, and a > follows unless it is the last tab.
                    if ((i == 0) &&
                            ((textX + textWidth) + (padding / 2) >= rightLimit)) {
                        g.setColor(textColor);

                        if (str.length() > 15) {
                            str = str.substring(0, 15) + " ... ";
                        }

                        g.drawString(str, textX, textY, alignment);
                        visibleEnd = i2 + 1;
                        visibleCount++;

                        if (i2 != (tabs.length - 1)) {
                            rightArrowX = rightLimit - 3;

                            g.drawString(">", rightArrowX, textY,
                                alignment);
                            hasRightArrow = true;
                        }

                        return;
                    } else if ((textX + textWidth) + (padding / 2) >= rightLimit) {
                        rightArrowX = rightLimit - 3;
                        g.setColor(textColor);

                        g.drawString(">", rightArrowX, textY, alignment);
                        visibleEnd = i2;
                        hasRightArrow = true;

                        return;
                    }

                    TabHandler tab = tabs[i2];

                    g.setColor(textColor);

                    // Later settings win: plain, then highlight for the page's selected tab, then
                    // accent for the slot under a pointer press.
                    if (tab.selected) {
                        g.setColor(highlightColor);
                    }

                    if (screen.hasPointer && (i == focusedTab)) {
                        g.setColor(accentColor);
                    }

                    g.drawString(str, textX, textY, alignment);

                    g.setColor(textColor);

                    // A one-pixel divider sits half a padding left of each tab, except the very
                    // first tab when no arrow precedes it.
                    if ((i != 0) || (hasLeftArrow)) {
                        g.fillRect((textX - (padding / 2)), 2,
                            1, (height - 4));
                    }

                    visibleEnd++;
                    visibleCount++;
                    textX += textWidth + padding;
                    i++;
                }
            }
        } else {
            // The message moves left at the bar's width per 5 seconds, starting at the right edge.
            // It is dropped once it has moved its own width plus the bar width: e.g. width 200 and
            // text 100 give 300 px, reached after 7.5 s. The listener, if set, is then asked to
            // repaint this bar.
            long diff = System.currentTimeMillis() - messageStartTime;
            int missingWidth = font.stringWidth(m2print) +
                width;
            offsetX = (diff * width) / 5000;

            if (offsetX > missingWidth) {
                message = null;

                if (null != listener) {
                    listener.repaintArea(this, true);
                }
            }

            // setColor ignores the top byte, so this draws white.
            g.setColor(0x00ffffff);
            g.drawString(m2print, (width - (int) offsetX), offsetY,
                Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void pointerDragged(final int x, final int y) {
        int[][] tb = tabBounds;

        if ((tabs == null) || (tb == null) || (pressedTab == -1) ||
                (tb.length <= pressedTab)) {
            return;
        }

        // Arrow presses pass the first check, but only slot presses are tracked while dragging.
        if (pressedTab < 0) {
            return;
        }

        // Focus stays on the pressed slot only while the point is inside that slot's box.
        focusedTab = -1;

        if ((x >= tb[pressedTab][0]) &&
                (x < (tb[pressedTab][0] + tb[pressedTab][1])) &&
                (y >= 0) && (y < height)) {
            focusedTab = pressedTab;
        }
    }

    public final void pointerPressed(final int x, final int y) {
        int[][] tb = tabBounds;

        // Any press cancels a scrolling message.
        message = null;
        focusedTab = -1;
        pressedTab = -1;

        if (tb == null) {
            return;
        }

        // The hit test uses x only, over the slots drawn by the last paint.
        for (int i = 0; i < visibleCount; i++) {
            if ((x >= tb[i][0]) && (x < (tb[i][0] + tb[i][1]))) {
                focusedTab = i;
                pressedTab = i;

                break;
            }
        }

        // Each arrow zone runs from one padding left of the arrow to two paddings right of it;
        // e.g. an arrow at 150 with padding 8 covers 142 to 173. An arrow hit overrides a tab hit,
        // and the right arrow is tested first.
        if (hasRightArrow && (x >= (rightArrowX - padding)) &&
                (x < (rightArrowX + (padding << 1)))) {
            focusedTab = -2;
            pressedTab = -2;

            return;
        }

        if (hasLeftArrow && (x >= (leftArrowX - padding)) &&
                (x < (leftArrowX + (padding << 1)))) {
            focusedTab = -3;
            pressedTab = -3;
        }
    }

    public final void pointerReleased(final int x, final int y) {
        int[][] tb = tabBounds;

        // A release acts only after a press set pressedTab, whether on a slot or on an arrow.
        if ((tabs == null) || (tb == null) || (pressedTab == -1) ||
                (tb.length <= pressedTab)) {
            return;
        }

        focusedTab = -1;

        Page pg = host.items;

        // Arrow release is judged by x alone, whatever was pressed, and only where an arrow is
        // shown.
        if ((pg != null) && hasRightArrow && (x >= (rightArrowX - padding)) &&
                (x < (rightArrowX + (padding << 1)))) {
            scrollTabs(-2);

            return;
        } else if ((pg != null) && hasLeftArrow && (x >= (leftArrowX - padding)) &&
                (x < (leftArrowX + (padding << 1)))) {
            scrollTabs(-3);

            return;
        }

        // Past this point only slot presses remain.
        if (pressedTab < 0) {
            return;
        }
        
        // The release must land inside the same slot's box as the press on both axes, so dragging
        // off a tab cancels the tap.
        if ((pg != null) && (x >= tb[pressedTab][0]) &&
                (x < (tb[pressedTab][0] + tb[pressedTab][1])) &&
                (y >= 0) && (y < height)) {
            if (visibleCount < pressedTab) {
                getClass();
                return;
            }

            // Converts slot to tab index, e.g. slot 1 with firstVisibleTab 4 is tab 5.
            int tabIndex = pressedTab + firstVisibleTab;

            getClass();

            if (tabIndex >= tabs.length) {
                return;
            }

            String navLink = tabs[tabIndex].link;
            pressedTab = -1;

            // An absent or empty link sends nothing; otherwise the link is resolved against
            // host.resourcePath before it is posted.
            if ((null != navLink) && (navLink.length() > 0)) {
                String link = StringUtils.resolveUrl(host.resourcePath, navLink);
                host.dispatcher.send(new TaggedValue(TAB_NAV, link));
            }
        } else {
            getClass();
        }

        // Cleared on every path that gets this far, so the next release needs a new press.
        pressedTab = -1;
    }

    public final String getMessage() {
        return message;
    }

    public final void setFocusBounds(final int[] unused) {
        // With no first tab the bar takes focus with no rectangle; otherwise focus defaults to tab
        // 0 and its box is pushed to the screen.
        if ((tabs == null) || (tabs.length <= 0) || (tabs[0] == null)) {
            screen.pushItem(this, null);
        } else {
            if (-1 == focusedTab) {
                focusedTab = 0;
            }

            screen.pushItem(this, computeTabRect(focusedTab));
        }
    }

    public final boolean matchesName(final String groupName) {
        return (visible && (name != null) && name.equals(groupName)) ? true
                                                                      : false;
    }

    public final int[] handleKey(final int keyCode) {
        if (!Config.allowPositiveKeys) {
            if (keyCode > 0) {
                return null;
            }
        }

        int gameAction = 0;

        InputHandler input;

        // When the key map says a jog dial is present, the bar ignores every key.
        String hasJogDialVal = (String) super.screen.state.keyMap
                                       .getValue(KeyMapper.hasJogDial);

        if ((null != hasJogDialVal) && hasJogDialVal.equals("true")) {
            return null;
        }

        input = super.screen.state;

        String semanticKey = input.keyMap.getKeyName(keyCode);
        gameAction = super.screen.getGameAction(keyCode);

        // Keys other than the select softkey and FIRE move focus; those two activate the focused
        // tab or arrow.
        if (!KeyMapper.softkeySelect.equals(semanticKey) &&
                (Canvas.FIRE != gameAction)) {
            input = super.screen.state;

            // Up and down leave the bar for the next or previous item in the parent group, which
            // then claims focus.
            if (input.keyMap.isDown(keyCode, gameAction)) {
                BaseScreen nextItem = parentGroup.navigate(1, this);

                if (null != nextItem) {
                    nextItem.setFocusBounds(null);
                }
            } else if ((input = super.screen.state).keyMap
                     .isUp(keyCode, gameAction)) {
                BaseScreen previousItem = parentGroup.navigate(-1, this);

                if (null != previousItem) {
                    previousItem.setFocusBounds(null);
                }
            } else if ((input = super.screen.state).keyMap
                     .isLeft(keyCode, gameAction)) {
                if ((tabs != null) && (tabs.length > 0)) {
                    // Left steps back through the visible tabs, then goes from the first tab to
                    // the left arrow, else the right arrow, else wraps to the last visible tab.
                    // E.g. with tabs 3 to 5 shown and both arrows present: 5, 4, 3, left, right,
                    // 5.
                    if ((focusedTab > firstVisibleTab) &&
                            (focusedTab < visibleEnd)) {
                        focusedTab--;
                    } else if (focusedTab == firstVisibleTab) {
                        if (hasLeftArrow) {
                            focusedTab = -3;
                        } else if (hasRightArrow) {
                            focusedTab = -2;
                        } else {
                            focusedTab = visibleEnd - 1;
                        }
                    } else if (focusedTab == -3) {
                        if (hasRightArrow) {
                            focusedTab = -2;
                        } else {
                            focusedTab = visibleEnd - 1;
                        }
                    } else if (focusedTab == -2) {
                        focusedTab = visibleEnd - 1;
                    }

                    super.screen.pushItem(this, computeTabRect(focusedTab));
                }
            } else if ((input = super.screen.state).keyMap
                     .isRight(keyCode, gameAction)) {
                if ((tabs != null) && (tabs.length > 0)) {
                    // Right mirrors left: after the last visible tab comes the right arrow, then
                    // the left arrow, then the first visible tab.
                    if ((focusedTab >= 0) &&
                            (focusedTab < (visibleEnd - 1))) {
                        focusedTab++;
                    } else if (focusedTab == (visibleEnd - 1)) {
                        if (hasRightArrow) {
                            focusedTab = -2;
                        } else if (hasLeftArrow) {
                            focusedTab = -3;
                        } else {
                            focusedTab = 0;
                        }
                    } else if (focusedTab == -2) {
                        if (hasLeftArrow) {
                            focusedTab = -3;
                        } else {
                            focusedTab = firstVisibleTab;
                        }
                    } else if (focusedTab == -3) {
                        focusedTab = firstVisibleTab;
                    }

                    super.screen.pushItem(this, computeTabRect(focusedTab));
                    super.screen.requestPaint(true);
                }
            }
        } else if (((focusedTab >= 0) && (tabs != null)) &&
                (tabs.length > focusedTab)) {
            // Select on a tab sends its resolved link; focusedTab is used as a tab index here.
            String navLink = tabs[focusedTab].link;

            if ((null != navLink) && (navLink.length() > 0)) {
                String link = StringUtils.resolveUrl(host.resourcePath, navLink);
                host.dispatcher.send(new TaggedValue(TAB_NAV, link));
            }
        } else if ((focusedTab == -3) || (focusedTab == -2)) {
            // Select on an arrow pages the same way a pointer release on it does.
            scrollTabs(focusedTab);
        }

        // Returns null whether or not the key was used.
        return null;
    }

    private void scrollTabs(final int delta) {
        // Paging left restores the start saved by the last right page, pops the one before it, and
        // puts focus on the right arrow. It needs an earlier right page, since Stack.pop on an
        // empty stack throws EmptyStackException.
        if (delta == -3) {
            firstVisibleTab = savedStart;
            pressedTab = savedStart;

            savedStart = ((Integer) history.pop()).intValue();
            focusedTab = -2;
            setFocusBounds(null);
            super.screen.requestPaint(true);
        } else if (delta == -2) {
            // Paging right needs the stack made by reset or setState. E.g. start 0 with visibleEnd
            // 3: history gets -1, savedStart becomes 0 and first becomes 3, and a later left page
            // undoes exactly this.
            history.push(new Integer(savedStart));
            savedStart = firstVisibleTab;
            firstVisibleTab = visibleEnd;
            pressedTab = firstVisibleTab;
            focusedTab = -3;
            setFocusBounds(null);
            super.screen.requestPaint(true);
        }
    }

    private int[] computeTabRect(final int tabIndex) {
        int[] bounds;
        int localTab = tabIndex;

        // Arrow codes get arrow boxes; any other negative value has no box.
        if ((-3 != localTab) && (-2 != localTab)) {
            if (localTab < 0) {
                return null;
            }

            // An index past the tab list falls back to tab 0.
            if (localTab >= tabBounds.length) {
                localTab = 0;
            }

            // All four entries are written below, except bounds[2] when font is null, which keeps
            // whatever the screen's array held.
            bounds = super.screen.getFocusBounds();

            int slot;

            // Converts tab index to slot, clamping tabs before the page to slot 0; e.g. tab 5 with
            // firstVisibleTab 3 reads slot 2.
            if ((slot = localTab - firstVisibleTab) < 0) {
                slot = 0;
            }

            bounds[0] = tabBounds[slot][0];

            // When the slot number equals the last tab index, the width comes from a fresh plain
            // medium font and is not clipped. Other tabs are clipped two pixels short of the right
            // arrow or rightLimit: e.g. x 80 and text 40 give 122, cut to 108 by an arrow at 110.
            if (slot == (tabs.length - 1)) {
                Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                        Font.SIZE_MEDIUM);
                bounds[2] = tabBounds[slot][0] +
                    font.stringWidth(tabs[localTab].text) + 2;
            } else if (null != font) {
                bounds[2] = tabBounds[slot][0] +
                    font.stringWidth(tabs[localTab].text) + 2;

                if ((bounds[2] > rightArrowX) && hasRightArrow) {
                    bounds[2] = rightArrowX - 2;
                } else if (bounds[2] > rightLimit) {
                    bounds[2] = rightLimit - 2;
                }
            }

            bounds[1] = super.y;
            bounds[3] = super.y + height;
        } else {
            bounds = calculateArrowBounds(localTab);
        }

        return bounds;
    }

    /**
     * Focus rectangle of the left (-3) or right (-2) scroll arrow.
     */
    private int[] calculateArrowBounds(final int arrow) {
        int[] bounds;

        if (null == font) {
            initFont();
        }

        if (-3 == arrow) {
            bounds = super.screen.getFocusBounds();
            // The left box starts where paint draws the arrow, half a padding in; both arrows are
            // sized by the width of '<'.
            bounds[0] = padding / 2;
            bounds[1] = super.y;
            bounds[2] = bounds[0] + font.charWidth('<');
            bounds[3] = super.y + height;

            return bounds;
        }

        if (-2 == arrow) {
            bounds = super.screen.getFocusBounds();
            // Uses the right arrow position from the last paint.
            bounds[0] = rightArrowX;
            bounds[1] = super.y;
            bounds[2] = bounds[0] + font.charWidth('<');
            bounds[3] = super.y + height;

            return bounds;
        }

        return null;
    }

    public final void reset() {
        // Returns to the first page with no focus and an empty history; this also creates the
        // stack that scrollTabs needs.
        focusedTab = -1;
        firstVisibleTab = 0;

        if (null != history) {
            history.removeAllElements();
        }

        history = new Stack();
    }

    private void initFont() {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                Font.SIZE_MEDIUM);
    }

    public final int getFirstVisible() {
        return firstVisibleTab;
    }

    public final int[] getHistory() {
        if (null == history) {
            return null;
        }

        int count = history.size();
        int[] ihistory = new int[count];

        // Copies the stack bottom to top; setState pushes in that same order, so the two
        // round-trip.
        for (int i = 0; i < count; i++) {
            ihistory[i] = ((Integer) history.elementAt(i)).intValue();
        }

        return ihistory;
    }

    public final void setState(final int firstVisible, final int[] hist) {
        // Focus goes to the restored first tab, and the stack is emptied and refilled; a null hist
        // leaves it empty.
        firstVisibleTab = firstVisible;
        focusedTab = firstVisible;

        if (null == history) {
            history = new Stack();
        } else {
            while (!history.empty()) {
                history.pop();
            }
        }

        if (null == hist) {
            return;
        }

        int n = hist.length;

        for (int i = 0; i < n; i++) {
            history.push(new Integer(hist[i]));
        }
    }

    public final void setListener(final RepaintManager lnr) {
        listener = lnr;
    }

    public final int getWidth() {
        return width;
    }

    public final boolean isVisible() {
        // Always false, so RepaintTask never refreshes this bar; a finished message repaints
        // through the listener in paint instead.
        return false;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final void refresh() {
    }
}
