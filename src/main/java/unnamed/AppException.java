package unnamed;

/** 
 * Exception carrying an application error message.
 */
public final class AppException
    extends Exception
{
    /** 
     * Constructs an application exception with the given error message
     * @param str The error message.
     */
    public AppException(String str)
    {
        // getMessage returns this text; the no-argument form leaves the message null.
        super(str);
    }

    /**
     * Constructs an application exception without a message
     */
    public AppException() {}
}
