/*
 * Base message whose type is always VERIFICATION_CODE and whose id stays -1, since nothing here
 * assigns msgId; subclasses supply the version and the parameters.
 */
package unnamed;

public abstract class AbstractMessage implements Message2 {

	public final RequestType getMsgType() {
		return RequestType.VERIFICATION_CODE;
	}
	
	public abstract Object[] getUrlAndHeaders();

	public final long getMsgId() {
		return this.msgId;
	}
	
	public abstract String getVersion();
	
	public boolean undoRegistration = false;
	
	public void setLabel(final String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return this.label;
	}

	public String code;
	private String label;
	private long msgId = -1L;
}
