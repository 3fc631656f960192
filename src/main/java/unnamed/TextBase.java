package unnamed;

/**
 * Text base.
 */
public abstract class TextBase implements Message2 {

	public String phoneNumber;
	public String uuid;

	/**
	 * Only the phone number is passed on; uuid is not included in this array.
	 */
	public final Object[] getUrlAndHeaders() {
		return new Object[] { this.phoneNumber };
	}

	public final long getMsgId() {
		return 0L;
	}

	public final RequestType getMsgType() {
		return RequestType.ALT_VERIFICATION_REQUEST;
	}

	public abstract String getVersion();
}
