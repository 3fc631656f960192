/*
 * Message fixed at version 1.1 with the verification-request type.
 */
package unnamed;

public final class VersionOneMessage extends BaseMessage {
	public final String getVersion() {
		return "1.1";
	}
	public final RequestType getMsgType() {
		return RequestType.VERIFICATION_REQUEST;
	}
}
