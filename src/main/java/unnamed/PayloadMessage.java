package unnamed;

/**
 * Version 1.1 message holding a label plus the inherited code. The label is element 0 of
 * getUrlAndHeaders().
 */
public final class PayloadMessage extends AbstractMessage {

	/** First element of #getUrlAndHeaders(). */
	private String payload;
	
	///////////////////////////////////////////////////////////////////////
	
	/** {@inheritDoc} */
	public final String getVersion() {
		return "1.1";
	}

	/**
	 * Gets #payload and #code combined into one object array, payload[0] and 
	 * code[1].
	 */
	public final Object[] getUrlAndHeaders() {
		return new Object[] {payload, code};
	}

	/** Gets #payload. */
	public final String getLabel() {
		return payload;
	}
	/** Sets #payload. */
	public final void setLabel(String label) {
		this.payload = label;
	}
}
