package unnamed;

/**
 * A protocol message with a message type and id.
 */
public final class ProtocolMessage extends AbstractMessage2 implements Message2
{

    public final String getVersion()
    {
        return "1.1";
    }

    public final Object[] getUrlAndHeaders()
    {
        // Returns null; this message carries no URL or headers.
        return null;
    }
    // The actual request's unique id
    private long messageId = -1;

    public final long getMsgId()
    {
        return this.messageId;
    }

    /**
     * Default constructor
     */
    protected ProtocolMessage()
    {
    }

    /**
     * Gives a human readable summary of the object
     */
    public final String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("Class: " + getClass().getName());
        // The type shown is always LOGOUT, whatever the actual message.
        buf.append("\nMsgType: " + RequestType.LOGOUT);
        buf.append("\nMsgId: " + this.messageId);
        buf.append("\nVersion: "+ "1.1");


        return buf.toString();
    }
}
