/*
 * Turns tagged form events into controller calls. A search id starts a search with the value as
 * its text. A submit id copies name/value pairs into a URL request, adds the notifier's dimensions
 * and navigates with it. Other events and ids are ignored.
 */
package unnamed;

public final class FormEventHandler extends EventHandler {
    public final void handleEvent(MainController controller, Object event) {
        if (event instanceof TaggedValue) {
            TaggedValue tagged = (TaggedValue) event;
            if (VallaliaSender.customformSearch == tagged.id) {
                controller.search((String) tagged.value, "");

            } else if (VallaliaSender.parsedFormSubmit == tagged.id) {
                MessageFactory factory = MessageFactory.getInstance();
                RequestParams params = factory.getUrlMessage();

                try {
                    String[] fields = (String[]) tagged.value;
                    params.setTarget(VallaliaSender.formUrl);

                    // fields hold name/value pairs starting at index 1
                    for (int i = 1; i < fields.length; i += 2) {
                        params.putParam(fields[i], fields[i + 1]);
                    }

                    controller.getNotifier().addDimensions(params);
                } catch (RuntimeException e) {
                }

                // A wrong value type or an odd pair count throws inside the try, and the request
                // built so far still navigates.
                controller.handleCommand(VallaliaSender.squaceuiNavigate, params);
            }
        }
    }
}
