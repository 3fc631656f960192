/*
 * Message factory that refuses every request type by throwing MessageException.
 */
package unnamed;

public final class EmptyMessageCodec extends ProtocolFactory {

	public final Message2 createMessage(RequestType type) throws MessageException {
		throw new MessageException("Empty messages not supported in the 1.0 protocol");
	}
}
