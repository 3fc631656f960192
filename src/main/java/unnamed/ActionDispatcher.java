/*
 * Turns a message from a visual control into an action by comparing the sending control with the
 * controls held by the main controller. The checks run in a fixed order and only the first match
 * acts. Buttons mostly call openUrlFrom with a sender code and a tag naming the source control.
 * Tooltip controls activate the selected grid menu and hide all tooltips. Controls whose type
 * starts with the settings-menu prefix run one command, then always hide the menu and return focus
 * to the content button.
 */
package unnamed;

import com.vallalia.client.app.VallaliaMidlet;

/**
 * Dispatch messages from visual controls into interpretable actions.
 */
public final class ActionDispatcher implements MessageHandler2
{
    private MainController controller = null;
    private VallaliaMidlet midlet = null;

    /**
     * Private, so every usable instance comes from the two-argument constructor that stores the
     * controller and midlet that handleMessage relies on.
     */
    private ActionDispatcher()
    {
    }

    /**
     * Initialize the dispatcher with its parent controller and the
     * application midlet.
     */
    public ActionDispatcher(MainController controller, VallaliaMidlet midlet)
    {
        this.controller = controller;
        this.midlet = midlet;
    }

    /**
     * Handle a message from a control and translate it into an action.
     * @param control The control that sent the message.
     */
    public final void handleMessage(Control control)
    {
        // Controls are matched with equals in this order, so the tooltip pop-up is caught by its
        // own branch before the type-prefix branches below are tried.
        if( control.equals(controller.buttonHome) )
        {
            // Home opens a fixed internal URL, while forward and back pass an empty URL and let
            // the sender code choose the direction.
            controller.openUrlFrom("vallalia:home","",VallaliaSender.squaceuiNavigate,"BUTTONHOME");
        }
        else if( control.equals(controller.buttonClose) )
        {
            // close the application
            controller.showStartup();
            // The startup view is shown first, and quit is called only after it.
            midlet.quit();
        }
        else if( control.equals(controller.buttonForward) || control.equals(controller.richTextForward) )
        {
            // go forward
            controller.openUrlFrom("","",VallaliaSender.squaceuiForward,"BUTTONFORWARD");
        }
        else if( control.equals(controller.buttonBack) || control.equals(controller.richTextBack) )
        {
            // go back
            if( control.equals(controller.buttonBack) ) controller.openUrlFrom("","",VallaliaSender.squaceuiBack,"BUTTONBACK");
            else if( control.equals(controller.richTextBack) ) controller.openUrlFrom("","",VallaliaSender.squaceuiBack,"RICHTEXTCLOSE");
        }
        else if( control.equals(controller.buttonSearch) )
        {
            // display search dialog
            FormHolder f = this.midlet.createSearchForm();
            // createSearchForm may return null; the current form then stays in place.
            if( null != f )
            {
                this.midlet.showForm(f);
            }
        }
        else if( control.equals(controller.buttonContent) )
        {
            if( controller.settingsMenu.isVisible() )
            {
                // hide the pop-up; the keys go back to the content button, as after its close entry
                controller.settingsMenu.hide();
                controller.buttonContent.setFocusBounds(null);
            }
            else
            {
                // show the pop-up
                int level = Math.max(controller.tabContent.zOrder,
                    controller.tooltipController.getPopup().zOrder)+1;
                // The pop-up opens at the title bar's left edge, level with the content button.
                int left = controller.titleBar.x;
                // The level is one above the larger of the content tab's and the tooltip pop-up's
                // z-orders; for example, 3 and 5 give 6.
                controller.settingsMenu.show(left,
                    controller.buttonContent.y, level);
                controller.rootPanel.relayout(null, true);
                // Focusing the menu's entry sits between two relayouts, so the second relayout lays the
                // view out again with that focus.
                controller.settingsMenu.focusSelected(null);
                controller.rootPanel.relayout(null, true);
            }
            // Both the hide and the show branches end here with a sort and a repaint request.
            controller.rootPanel.sortItems();
            controller.rootPanel.requestPaint(true);
        }
        else if( control.equals(controller.tooltipController.getPopup()) )
        {
            // handle a tooltip pop-up action
            Object[] payload = (Object[]) control.userData;
            // userData must be an Object array whose first entry is a GridMenu; any other value
            // throws a ClassCastException here.
            GridMenu g = (GridMenu)payload[0];
            g.activateSelected();
            controller.tooltipController.hideAll();
            // Focus bounds are reset only when the root panel reports no pointer.
            if( !controller.rootPanel.hasPointer ) g.setFocusBounds(null);
            // After one activation the pop-up control is disabled.
            control.disabled = true;
        }
        else if( control.getType().startsWith("tooltipaction") )
        {
            // The action is handled while the tooltips are still shown; hideAll follows, and
            // getSelectedSquare may return null, hence the check below.
            controller.tooltipController.handleAction(control);
            controller.tooltipController.hideAll();
            if( !controller.rootPanel.hasPointer )
            {
                GridMenu g = controller.tooltipController.getSelectedSquare();
                if( null != g ) g.setFocusBounds(null);
            }
        }
        else if( control.getType().startsWith(SettingsMenu.idPrefix) )
        {
            // The control type doubles as the command id; an id matching no branch still reaches
            // the hide steps at the end.
            String command = control.getType();
            if( command.equals(SettingsMenu.reloadId) )
            {
                // Reload hands the current history URL to launchLink and then opens it again with
                // no error text.
                String currentUrl = NavigationHistory.getCurrentUrl();
                MainController.launchLink(currentUrl);
                controller.openUrl(currentUrl,null,VallaliaSender.squaceuiNavigate);
            }
            else if( command.equals(SettingsMenu.stopId) )
            {
                // nothing to do besides closing the menu
            }
            else if( command.equals(SettingsMenu.iconId) )
            {
                // When the first square has both a non-empty icon link and a non-empty resource
                // path, the link is resolved against that path and opened. Otherwise the current
                // page is reopened, with homeUrl used when the history has no URL.
                if( null != controller.squares[0] && null != controller.squares[0].items && null != controller.squares[0].items.iconLink && controller.squares[0].items.iconLink.length() > 0
                    && null != controller.squares[0].resourcePath && controller.squares[0].resourcePath.length() > 0 )
                {
                    String url = StringUtils.resolveUrl(controller.squares[0].resourcePath, controller.squares[0].items.iconLink);
                    controller.openUrlFrom(url,"",VallaliaSender.squaceuiNavigate,"BUTTONCONTENT");
                }
                else
                {
                    String currentUrl = NavigationHistory.getCurrentUrl();
                    if( null == currentUrl ) currentUrl = VallaliaSender.homeUrl;
                    MainController.launchLink(currentUrl);
                    controller.openUrl(currentUrl,null,VallaliaSender.squaceuiNavigate);
                }
            }
            else if( command.equals(SettingsMenu.closeId) )
            {
                controller.settingsMenu.hide();
                controller.buttonContent.setFocusBounds(null);
            }
            else if( command.equals(SettingsMenu.bookmarkId) )
            {
                // The bookmark request is built as
                // action:add:mypage:squaretitle=<title>:squarelink=<path>, and both values pass
                // through escapeChars with SEPARATOR_CHARS.
                if( null != controller.squares[0].resourcePath && controller.squares[0].resourcePath.length() > 0 && null != controller.squares[0].items && null != controller.squares[0].items.title )
                {
                    StringBuffer buffer = new StringBuffer(256);
                    buffer.append("action:add:mypage:squaretitle=");
                    buffer.append(StringUtils.escapeChars(controller.squares[0].items.title,MainController.SEPARATOR_CHARS));
                    buffer.append(":squarelink=");
                    buffer.append(StringUtils.escapeChars(controller.squares[0].resourcePath,MainController.SEPARATOR_CHARS));
                    controller.openUrl(buffer.toString(),"Did not add square to mypage",VallaliaSender.squaceuiNavigate);
                }
            }
            else if( command.equals(SettingsMenu.shareId) )
            {
                if( null != controller.squares[0].resourcePath && controller.squares[0].resourcePath.length() > 0 )
                {
                    // Paths starting with vallalia: are not shared; a message shows for 5000 ms in
                    // colour 0xff7f00 instead.
                    if( controller.squares[0].resourcePath.startsWith("vallalia:") ) controller.rootPanel.showMessage("You can't share this page",5000L,0xff7f00);
                    else
                    {
                        // The share title falls back to the resource path when the square has no
                        // title.
                        String titleStr = controller.squares[0].resourcePath;
                        if( null != controller.squares[0].items && null != controller.squares[0].items.title ) titleStr = controller.squares[0].items.title;
                        controller.openUrlWithPair(VallaliaSender.shareUrl,"Did not share this grid",VallaliaSender.squaceuiNavigate,controller.squares[0].resourcePath,titleStr);
                    }
                }
            }
            else if( command.equals(SettingsMenu.helpId) )
            {
                controller.openUrl(VallaliaSender.helpUrl,null,VallaliaSender.squaceuiNavigate);
            }
            else if( command.equals(SettingsMenu.verifyId) )
            {
                controller.openUrl(VallaliaSender.midletVerifyUrl,null,VallaliaSender.squaceuiNavigate);
            }
            else if( command.equals(SettingsMenu.myAccountId) )
            {
                controller.openUrl("vallalia:userinfo",null,VallaliaSender.squaceuiNavigate);
            }
            else if( command.equals(SettingsMenu.registerId) )
            {
                // Register sends a tagged value through the sender's inbox instead of opening a
                // URL.
                controller.sender.inbox.send(new TaggedValue(VallaliaSender.registerNewAccount,null));
            }

            // These steps run after every settings command, so each one closes the menu and
            // returns focus to the content button; the close command repeats the same two calls.
            controller.settingsMenu.hide();
            controller.buttonContent.setFocusBounds(null);
        }
    }
}
