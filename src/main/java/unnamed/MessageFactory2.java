/*
 * Maps each RequestType constant to a new instance of one fixed message class, and each call
 * builds a fresh object. A request type that matches no branch ends in MessageException.
 */
package unnamed;

public final class MessageFactory2 extends ProtocolFactory
{


	public final Message2 createMessage( RequestType requestType ) throws MessageException
	{
		// Types are compared with ==, so only the RequestType constants themselves match. A null
		// argument or any other value throws.
		if ( RequestType.AUTH == requestType )
			return new AuthMessage();
		
		else if ( RequestType.LOGOUT == requestType )
			return new ProtocolMessage();
		
		else if ( RequestType.CONFIGURATION == requestType )
			return new CapabilitiesMessage();
		
		else if ( RequestType.GET_SKIN == requestType )
			return new SkinMessage();
		
		else if ( RequestType.GET_URL == requestType )
			return new HeaderedMessage();
		
		else if ( RequestType.LOG_QUIETLY == requestType )
			return new UrlMessage();
		
		else if ( RequestType.VERIFICATION_CODE == requestType )
			return new PayloadMessage();
		
		else if ( RequestType.UID_MESSAGE == requestType )
			return new ClientInfoMessage();
		
		else if ( RequestType.VERIFICATION_POLL == requestType )
			return new XhtmlDoctype();
		
		else if ( RequestType.VERIFICATION_REQUEST == requestType )
			return new VersionOneMessage();
		
        else if ( RequestType.ALT_VERIFICATION_REQUEST == requestType )
            return new VersionedMessage();
				
		else
			throw new MessageException( "Unrecognized message type" );
	}

}
