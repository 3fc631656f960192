/*
 * Mutable holder for one sender, set at construction.
 */
package unnamed;

public final class SenderHolder {
	public VallaliaSender sender;

	public SenderHolder(VallaliaSender deliverySender) {
		this.sender = deliverySender;
	}
}
