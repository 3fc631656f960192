/*
 * Reacts to two kinds of event data passed to handleEvent; other data is ignored. A CanvasListener
 * is installed on the root panel, which is then laid out and repainted. The button content's image
 * becomes the background, and the promotion URL and the midlet's start URL are opened. A
 * TaggedValue with id 1 counts a connection failure and, while the panel has no listener, answers
 * it with a new skin request.
 */
package unnamed;

import com.vallalia.client.app.VallaliaMidlet;

/**
 * Event handler for connection events.
 *
 */
public final class ConnectionEventHandler extends EventHandler {
  /** The retry count. */
  private int retryCount = 0;
  
  /** Originating midlet. */
  private VallaliaMidlet midlet;
  
  /**
   * Constructs a connection event handler without a midlet.
   */
  public ConnectionEventHandler() {
  }
  
  /**
   * Constructs a connection event handler.
   * @param squMidlet The originating midlet.
   */
  public ConnectionEventHandler(final VallaliaMidlet squMidlet) {
    midlet = squMidlet;
  }
  
  public final void handleEvent(final MainController ui, final Object eventData) {
    if (eventData instanceof CanvasListener) {
      ui.rootPanel.listener = ((CanvasListener) eventData);
      ui.rootPanel.relayout(null, true);
      ui.rootPanel.requestPaint(false);
      
      ui.setBackgroundImage((((BaseScreen) ui.buttonContent).image));
      
      ui.openUrl(VallaliaSender.promotionUrl, null, VallaliaSender.squaceuiSidechan);
      final String startUrl = midlet.getStartUrl();
      ui.getNotifier().openWithParam(VallaliaSender.initialUrl, startUrl);
    }

    if (eventData instanceof TaggedValue) {
      final TaggedValue tagged = (TaggedValue) eventData;

      // Connection error.
      if (1 == tagged.id) {
        retryCount += 1;
        // The retry handling runs only while the root panel reports no listener, but retryCount
        // grows on every failure either way.
        if (!ui.rootPanel.hasListener()) {
          // Four of every five failures show the retry text and the fifth queues the error. For
          // example, counts 1 to 4 retry, 5 fails, 6 to 9 retry, and 10 fails.
          if (0 != (retryCount % 5)) {
            String msg = "Connection failure. Retrying.";
            final PropertyMap res = PropertyMap.getInstance("SkinEventHandler");
            // Localized text from the SkinEventHandler resources replaces the default when
            // present. The map is cleared once the text is read.
            if (null != res.getProperty("poor_connection3")) {
              msg = res.getProperty("poor_connection3");
            }
            res.clear();
            ui.rootPanel.showMessage(msg, 5000L, 0xFF8080);
            final MessageFactory msgFact = MessageFactory.getInstance();
            final ParameterizedElement message = msgFact.getSkinMessage();
            ui.sender.inbox.send(message);
          } else {
            final TaggedValue failure = new TaggedValue(
                MainController.FAILED_SKIN_CODE,
                "The Vallalia content server cannot process your request. "
                    + "Please try again later. Error code: 003");
            ui.messageQueue.send(failure);

            final MessageFactory msgFact = MessageFactory.getInstance();
            final ParameterizedElement message = msgFact.getSkinMessage();
            ui.sender.inbox.send(message);
          }
        }
      }
    }
  }
}
