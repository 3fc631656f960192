package unnamed;

/**
 * Handles soft key events and key mapping changes for the main controller.
 */
public final class SoftKeyHandler extends EventHandler {

    /**
     * Handles an event sent to the main controller.
     *
     * @param ctl the main controller
     * @param ev the event
     */
    public final void handleEvent(final MainController ctl, final Object ev) {
        // Only TabInfo and KeyMapper events have an effect. Events of other types are ignored.
        if (ev instanceof TabInfo) {
            TabInfo t = (TabInfo) ev;
            if (null != t.name) {
                if (t.name.equals(KeyMapper.softkeyBack)) {
                    // Back first closes a tooltip that belongs to this item.
                    if ((null != t.item && t.item.equals(ctl.tooltipController.getPopup()))
                            || ctl.tooltipController.containsEntry(t.item)) {

                        // Remove Tooltip
                        ctl.tooltipController.hideAll();
                    } else if (null != t.item && null != (t.item.getType()) &&
                            (t.item.getType().startsWith(SettingsMenu.idPrefix))
                           ) {

                        // Settings menu
                        ctl.settingsMenu.hide();
                        ctl.buttonContent.setFocusBounds(null);
                    } else {

                        // regular back softkey: send event
                        ctl.openUrlFrom("", 
                                           "",
                                           VallaliaSender.squaceuiBack,
                                           "SOFTKEYBACK");
                    }
                } else if (t.name.equals(KeyMapper.softkeyForward)) {
                    ctl.openUrlFrom("", 
                                       "",
                                       VallaliaSender.squaceuiForward, 
                                       "SOFTKEYFORWARD");
                }
            }
        }
        // Stores the new key mapping; with a jog dial the three squares are highlighted.
        if (ev instanceof KeyMapper) {
            // The new key map replaces the old one on the root panel state.
            ctl.rootPanel.state.keyMap = (KeyMapper) ev;
            String hasJogDial = 
                (String) ctl.rootPanel.getKeyMap().getValue(KeyMapper.hasJogDial);
            // Highlighting is only ever turned on here, never off. squares must hold at least
            // three entries.
            if (null != hasJogDial && hasJogDial.equals("true")) {
                ctl.squares[0].highlighted = true;
                ctl.squares[1].highlighted = true;
                ctl.squares[2].highlighted = true;
            }
        }

    }
}
