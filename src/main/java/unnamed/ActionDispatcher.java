package unnamed;

import com.vallalia.client.app.VallaliaMidlet;

/**
 * Dispatch messages from visual controls into interpretable actions.
 */
public final class ActionDispatcher implements MessageHandler2
{
    private MainController page = null;
    private VallaliaMidlet midlet = null;

    private ActionDispatcher()
    {
    }

    /**
     * Initialize the dispatcher with its parent controller and the
     * application midlet.
     */
    public ActionDispatcher(MainController page, VallaliaMidlet midlet)
    {
        this.page = page;
        this.midlet = midlet;
    }

    /**
     * Handle a message from a control and translate it into an action.
     * @param m The message sent by the control.
     */
    public final void handleMessage(Control m)
    {
        // Branches are tried in order and the first match wins, so the command-prefix checks only
        // see controls that matched none of the buttons above.
        if( m.equals(page.buttonHome) )
        {
            page.openUrlFrom("vallalia:home","",VallaliaSender.squaceuiNavigate,"BUTTONHOME");
        }
        else if( m.equals(page.buttonClose) )
        {
            // close the application
            page.showStartup();
            midlet.quit();
        }
        else if( m.equals(page.buttonForward) || m.equals(page.richTextForward) )
        {
            // go forward
            page.openUrlFrom("","",VallaliaSender.squaceuiForward,"BUTTONFORWARD");
        }
        else if( m.equals(page.buttonBack) || m.equals(page.richTextBack) )
        {
            // go back
            if( m.equals(page.buttonBack) ) page.openUrlFrom("","",VallaliaSender.squaceuiBack,"BUTTONBACK");
            else if( m.equals(page.richTextBack) ) page.openUrlFrom("","",VallaliaSender.squaceuiBack,"RICHTEXTCLOSE");
        }
        else if( m.equals(page.buttonSearch) )
        {
            // display search dialog
            FormHolder f = this.midlet.createSearchForm();
            // createSearchForm may return null; the current form then stays in place.
            if( null != f )
            {
                this.midlet.showForm(f);
            }
        }
        else if( m.equals(page.buttonContent) )
        {
            if( page.settingsMenu.isVisible() )
            {
                // hide the pop-up; the keys go back to the content button, as after its close entry
                page.settingsMenu.hide();
                page.buttonContent.setFocusBounds(null);
            }
            else
            {
                // show the pop-up
                int level = Math.max(page.tabContent.zOrder,
                    page.tooltipController.getPopup().zOrder)+1;
                // The pop-up opens at the title bar's left edge, level with the content button.
                int left = page.titleBar.x;
                // level is one above both the tab content and the tooltip pop-up, so after
                // sortItems the status pop-up stacks over both.
                page.settingsMenu.show(left,
                    page.buttonContent.y, level);
                page.rootPanel.relayout(null, true);
                // Focusing the menu's entry sits between two relayouts, so the second relayout lays the
                // view out again with that focus.
                page.settingsMenu.handleInput(null);
                page.rootPanel.relayout(null, true);
            }
            // Both the hide and the show path re-sort the panel by level and repaint it.
            page.rootPanel.sortItems();
            page.rootPanel.requestPaint(true);
        }
        else if( m.equals(page.tooltipController.getPopup()) )
        {
            // handle a tooltip pop-up action
            Object[] payload = (Object[]) m.userData;
            // The pop-up carries the GridMenu it belongs to as the first element of an Object[]
            // payload.
            GridMenu g = (GridMenu)payload[0];
            g.activateSelected();
            page.tooltipController.hideAll();
            // Focus bounds are cleared only when no pointer device is in use.
            if( !page.rootPanel.hasPointer ) g.setFocusBounds(null);
            // The pop-up control is disabled once its action has run.
            m.disabled = true;
        }
        else if( m.getType().startsWith("tooltipaction") )
        {
            page.tooltipController.handleAction(m);
            page.tooltipController.hideAll();
            if( !page.rootPanel.hasPointer )
            {
                GridMenu g = page.tooltipController.getSelectedSquare();
                if( null != g ) g.setFocusBounds(null);
            }
        }
        else if( m.getType().startsWith(SettingsMenu.idPrefix) )
        {
            String command = m.getType();
            if( command.equals(SettingsMenu.reloadId) )
            {
                String currentUrl = NavigationHistory.getCurrentUrl();
                MainController.launchLink(currentUrl);
                page.openUrl(currentUrl,null,VallaliaSender.squaceuiNavigate);
            }
            else if( command.equals(SettingsMenu.stopId) )
            {
                // nothing to do besides closing the menu
            }
            else if( command.equals(SettingsMenu.iconId) )
            {
                // The icon link is resolved against the first square's link. Without both values,
                // this falls back to reloading the current URL, or the home URL when there is
                // none.
                if( null != page.squares[0] && null != page.squares[0].items && null != page.squares[0].items.iconLink && page.squares[0].items.iconLink.length() > 0
                    && null != page.squares[0].resourcePath && page.squares[0].resourcePath.length() > 0 )
                {
                    String url = StringUtils.resolveUrl(page.squares[0].resourcePath, page.squares[0].items.iconLink);
                    page.openUrlFrom(url,"",VallaliaSender.squaceuiNavigate,"BUTTONCONTENT");
                }
                else
                {
                    String currentUrl = NavigationHistory.getCurrentUrl();
                    if( null == currentUrl ) currentUrl = VallaliaSender.homeUrl;
                    MainController.launchLink(currentUrl);
                    page.openUrl(currentUrl,null,VallaliaSender.squaceuiNavigate);
                }
            }
            else if( command.equals(SettingsMenu.closeId) )
            {
                page.settingsMenu.hide();
                page.buttonContent.setFocusBounds(null);
            }
            else if( command.equals(SettingsMenu.bookmarkId) )
            {
                if( null != page.squares[0].resourcePath && page.squares[0].resourcePath.length() > 0 && null != page.squares[0].items && null != page.squares[0].items.title )
                {
                    // Title and link are escaped with SEPARATOR_CHARS because both are embedded in
                    // a colon-delimited action string.
                    StringBuffer buffer = new StringBuffer(256);
                    buffer.append("action:add:mypage:squaretitle=");
                    buffer.append(StringUtils.escapeChars(page.squares[0].items.title,MainController.SEPARATOR_CHARS));
                    buffer.append(":squarelink=");
                    buffer.append(StringUtils.escapeChars(page.squares[0].resourcePath,MainController.SEPARATOR_CHARS));
                    page.openUrl(buffer.toString(),"Did not add square to mypage",VallaliaSender.squaceuiNavigate);
                }
            }
            else if( command.equals(SettingsMenu.shareId) )
            {
                if( null != page.squares[0].resourcePath && page.squares[0].resourcePath.length() > 0 )
                {
                    // Links with the internal scheme prefix cannot be shared; the notice stays for
                    // 5000 ms.
                    if( page.squares[0].resourcePath.startsWith("vallalia:") ) page.rootPanel.showMessage("You can't share this page",5000L,0xff7f00);
                    else
                    {
                        String titleStr = page.squares[0].resourcePath;
                        // The page title is preferred, and the link itself is the fallback title.
                        if( null != page.squares[0].items && null != page.squares[0].items.title ) titleStr = page.squares[0].items.title;
                        page.openUrlWithPair(VallaliaSender.shareUrl,"Did not share this grid",VallaliaSender.squaceuiNavigate,page.squares[0].resourcePath,titleStr);
                    }
                }
            }
            else if( command.equals(SettingsMenu.helpId) )
            {
                page.openUrl(VallaliaSender.helpUrl,null,VallaliaSender.squaceuiNavigate);
            }
            else if( command.equals(SettingsMenu.verifyId) )
            {
                page.openUrl(VallaliaSender.midletVerifyUrl,null,VallaliaSender.squaceuiNavigate);
            }
            else if( command.equals(SettingsMenu.myAccountId) )
            {
                page.openUrl("vallalia:userinfo",null,VallaliaSender.squaceuiNavigate);
            }
            else if( command.equals(SettingsMenu.registerId) )
            {
                page.sender.inbox.send(new TaggedValue(VallaliaSender.registerNewAccount,null));
            }

            // Every settings command ends by hiding the menu and clearing the content button's
            // focus. This includes stop and any unknown command with the prefix.
            page.settingsMenu.hide();
            page.buttonContent.setFocusBounds(null);
        }
    }
}
