package unnamed;

/**
 * Reacts only to HttpCacheEntry parameters; anything else is ignored.
 */
public final class CommandApplier extends EventHandler {

    public final void handleEvent(MainController impl, Object parameter) {
        if (!(parameter instanceof HttpCacheEntry)) {
            return;
        }

        int n = -1;
        HttpCacheEntry entry = null;

        // The loaded icon URL is cleared for every entry, whether or not it holds a Page.
        impl.setLoadedIconUrl(null);

        if ((entry = (HttpCacheEntry) parameter).parsed instanceof Page) {

            // Clear any error messages since one of the requests succeeded
            impl.errorMessages.setSize(0);
            impl.rootPanel.setItemVisible("gridactions", false);

            // Selects the square: 1 for the garage URL, 2 for the promotion URL, 0 otherwise. URLs
            // are compared ignoring case, so squares needs at least three elements.
            n = 0;
            if (entry.url.equalsIgnoreCase(VallaliaSender.garageUrl)) {
                n = 1;
            } else if (entry.url.equalsIgnoreCase(VallaliaSender.promotionUrl)) {
                n = 2;
            }
            impl.squares[n].items = (Page) entry.parsed;
            impl.squares[n].resourcePath = entry.key;

            int m = NavigationHistory.getCurrentScrollPosition();
            int s = NavigationHistory.getCurrentState();

            // Nothing selected in the first two squares and no scroll position
            if (impl.squares[0].getSelectedIndex() == -1 && impl.squares[1].getSelectedIndex() == -1 && 0 > m) {
                impl.formPending = true;
                impl.refreshNeeded = true;
            } // The page being viewed changed and nothing is focused
            else if (n == s && -1 == m) {
                impl.formPending = true;
                impl.refreshNeeded = true;
                // Deselect any active page if it is the top page
                if (0 == n) {
                    if (0 <= impl.squares[0].getSelectedIndex()) {
                        impl.squares[0].setSelection(-1, true);
                    }
                }
            } // The page being viewed changed
            else if (n == s && -1 != m) {
                impl.formPending = true;
                impl.squareSwitchPending = true;
                impl.refreshNeeded = false;
            } else if (n != s) {
                impl.formPending = true;
                impl.squareSwitchPending = true;
                impl.refreshNeeded = false;
            }

            // Selection flags for the updated square are reset on every branch.
            impl.squareWasSelected[n] = false;
            impl.squareSelectedNow[n] = false;

            impl.refreshPanel(n);
            impl.richTextDirty = true;
            impl.refreshButtonStates();
            impl.rootPanel.requestPaint(false);
        }

        // Drop the error state for this request once it has been answered
        if (null != entry && (impl.errorMessages.contains(entry.url) || impl.errorMessages.contains(entry.key))) {
            impl.errorMessages.removeElement(entry.url);
            impl.errorMessages.removeElement(entry.key);
            impl.richTextDirty = true;
            impl.refreshButtonStates();
            impl.rootPanel.requestPaint(false);
        }
    }// handleEvent
}
