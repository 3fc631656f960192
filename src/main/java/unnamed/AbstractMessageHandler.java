package unnamed;

/** Base class for elements that are handled with a format state. */
public abstract class AbstractMessageHandler extends AttributeSource implements MessageHandler {


    /**
     * Subclasses apply themselves to the given format state.
     */
    public abstract void handle(FormatState state);
}
