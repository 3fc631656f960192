package unnamed;

/**
 * Handles events sent to the main controller.
 * The class must be sub-classed to implement event handling.
 */
public abstract class EventHandler {

    /**
     * Handles an event. Does nothing by default.
     * @param event
     */
    public void handleEvent(MainController ctl, Object event) {
    }
}
