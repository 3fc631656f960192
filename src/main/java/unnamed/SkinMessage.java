package unnamed;

/**
 * The GET_SKIN request; it carries no body.
 */
public final class SkinMessage extends ParameterizedElement {

	private long msgId = -1;

	protected SkinMessage() {
	}

	public final String getVersion() {
		return "1.1";
	}

	public final Object[] getUrlAndHeaders() {
		return null;
	}

	public final long getMsgId() {
		return msgId;
	}
}
