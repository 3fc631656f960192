/*
 * Fixes the request type to GET_SKIN and leaves id, URL with headers, and version to subclasses.
 */
package unnamed;

/**
 * Parameterized element.
 */
public abstract class ParameterizedElement implements Message2 {

	public final RequestType getMsgType() {
		return RequestType.GET_SKIN;
	}

	public abstract long getMsgId();

	public abstract Object[] getUrlAndHeaders();

	public abstract String getVersion();
}
