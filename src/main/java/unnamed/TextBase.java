package unnamed;

/**
 * Text base.
 */
public abstract class TextBase implements Message2 {

	public String title;
	public String text;

	/**
	 * Only the title is passed on; text is not included in this array.
	 */
	public final Object[] getUrlAndHeaders() {
		return new Object[] { this.title };
	}

	public final long getMsgId() {
		return 0L;
	}

	public final RequestType getMsgType() {
		return RequestType.ALT_VERIFICATION_REQUEST;
	}

	public abstract String getVersion();
}
