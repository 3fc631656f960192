package unnamed;

/**
 * Factory class for various Message objects.
 */
public final class MessageFactory {
    /**
     * Private constructor; use getInstance(), which assures
     * that there will be only ever one Factory instance.
     */
    private MessageFactory() { }

    /**
     * The Singleton reference.
     */
    private static MessageFactory instance = null;

    /**
     * The Singleton accessor method.
     *
     * @return the one-and-only-one instance of Factory
     */
    public static synchronized MessageFactory getInstance() {
        // The method is synchronized, so only one instance is ever created, even with concurrent
        // first calls.
        if (null == instance) {
            instance = new MessageFactory();

            try {
                // If the protocol can't be created it stays null, and getProtocol retries on later
                // calls.
                instance.protocol = ProtocolFactory.create(VallaliaSender.protocolVersion);
            } catch (MessageException me) {
            }
        }

        return instance;
    }

    /**
     * Creates a TaggedValue from messageData.
     *
     * @param userMessage the init message of the TaggedValue
     * @param millisecondsOfMessage length of time that message must appear
     */
    public static TaggedValue createRequest(String userMessage, long millisecondsOfMessage) {
        // Sets up content for TaggedValue
        TimedText content = new TimedText(userMessage, millisecondsOfMessage);
        // Sets up the request object to be returned
        return new TaggedValue(PopupMessageHandler.POPUP_MESSAGE_TYPE, content);
    }

    /*
     * The getters below return an empty message object of one type,
     * or null if it can not be created.
     */
   
    public final ParameterizedElement getSkinMessage() {
    	try{
        // Any Exception yields null. This includes a NullPointerException when no protocol exists
        // and a ClassCastException when the created message is of another type. The getters below
        // follow the same rule.
        return (ParameterizedElement) (getProtocol().createMessage(RequestType.GET_SKIN));
    	}catch(Exception e){
    		return null;
    	}
       
    }
    public final AbstractBodyMessage getAuthMessage() {
    	try{
        return (AbstractBodyMessage) (getProtocol().createMessage(RequestType.AUTH));
    	}catch(Exception r){
    		return null;
    	}
    }
    public final AbstractMessageItem getUidMessage() {
    	try{
        return (AbstractMessageItem)(getProtocol().createMessage(RequestType.UID_MESSAGE));
    	}catch(Exception e){
    		return null;
    	}
       
    }
    public final RequestParams getUrlMessage() {
       try{
       return (RequestParams) (getProtocol().createMessage(RequestType.GET_URL));
       }catch(Exception e){
    	   return null;
       }
    }
    public final ContentElement getLogQuietlyMessage() {
    	try{
        return (ContentElement) (getProtocol().createMessage(RequestType.LOG_QUIETLY));
    	}catch(Exception e){
    		return null;
    	}
       
    }
    public final AbstractMessage2 getLogoutMessage() {
    	try{
        return (AbstractMessage2) (getProtocol().createMessage(RequestType.LOGOUT));
    	}catch(Exception e){
    		return null;
    	}
       
    }
    public final BaseRecord getConfigurationMessage() {
    	try{
        return (BaseRecord) (getProtocol().createMessage(RequestType.CONFIGURATION));
    	}catch(Exception e){
    		return null;
    	}
    }
    public final BaseMessage getVerificationPollMessage() {
    	try{
        return (BaseMessage) (getProtocol().createMessage(RequestType.VERIFICATION_POLL));
    	}catch(Exception e){
    		return null;
    	}
      
    }
    public final BaseMessage getVerificationRequestMessage() {
    	try{
        return (BaseMessage) (getProtocol().createMessage(RequestType.VERIFICATION_REQUEST));
    	}catch(Exception e){
    		return null;
    	}
    }
    public final AbstractMessage getVerificationCodeMessage() {
    	try{
        return (AbstractMessage) (getProtocol().createMessage(RequestType.VERIFICATION_CODE));
    	}catch(Exception e){
    		return null;
    	}
       
    }

    private ProtocolFactory protocol = null;
    /**
     * The protocol is created lazily and retried until it succeeds. This method is not
     * synchronized.
     */
    private ProtocolFactory getProtocol() {

        if (null != protocol) {
            return protocol;
        }

        try {
            // The version must be one that ProtocolFactory.create accepts, "1.0" or "1.1";
            // otherwise protocol stays null.
            protocol = ProtocolFactory.create(VallaliaSender.protocolVersion);
        } catch (MessageException me) {
        }

        return protocol;
    }
   
    public final TextBase getAltVerificationRequestMessage() {
    	try{
        return (TextBase) (getProtocol().createMessage(RequestType.ALT_VERIFICATION_REQUEST));
    	}catch(Exception e){
    		return null;
    	}
      
    }
}
