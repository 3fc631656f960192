package unnamed;

/**
 * Generic Factory for Message objects.
 */
public abstract class ProtocolFactory {

    /**
     * Creates an instance of a message factory for the specified protocol version.
     */
    public static ProtocolFactory create(String version)
          throws MessageException {
        // Versions must match exactly. A null version falls through to the exception.
        if ("1.0".equals(version)) {
            return new EmptyMessageCodec();
        } else if ("1.1".equals(version)) {
            return new MessageFactory2();
        } else {
            throw new MessageException("No such version");
        }
    }

    /**
     * Returns a message object at a particular version.
     *
     * @param msgType type of the message to get
     * @return the message
     * @throws MessageException
     */
    public abstract Message2 createMessage(RequestType msgType)
          throws MessageException;
}
