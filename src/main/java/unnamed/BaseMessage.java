/*
 * Abstract Message2 base where subclasses supply type and version; URL and headers stay empty.
 */
package unnamed;

public abstract class BaseMessage implements Message2 {
	public abstract RequestType getMsgType();
	public final Object []	 getUrlAndHeaders() {
		return new Object[] {};
	}
	public abstract String getVersion();
	/**
	 * Every subclass reports message id zero.
	 */
	public final long getMsgId(){
		return 0;
	}
}
