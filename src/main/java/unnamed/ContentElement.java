/*
 * Fixes the request type of every subclass to LOG_QUIETLY, which subclasses cannot override.
 */
package unnamed;

public abstract class ContentElement extends RequestParams implements Message2 {

	public final RequestType getMsgType() {
		return RequestType.LOG_QUIETLY;
	}
}
