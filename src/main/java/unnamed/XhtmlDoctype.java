/*
 * Reports version "1.1" and the VERIFICATION_POLL request type for its messages.
 */
package unnamed;

public final class XhtmlDoctype extends BaseMessage {

	public final String getVersion() {
		return "1.1";
	}

	public final RequestType getMsgType() {
		return RequestType.VERIFICATION_POLL;
	}
}
