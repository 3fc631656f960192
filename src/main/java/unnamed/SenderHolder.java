package unnamed;

/**
 * Holds one sender in a public field, so callers may replace it later.
 */
public final class SenderHolder {
	public VallaliaSender handler;

	public SenderHolder(VallaliaSender deliverySender) {
		this.handler = deliverySender;
	}
}
