/*
 * Defines a callback that receives bytes one at a time through accept.
 */
package unnamed;

public interface ByteConsumer {
	void accept(byte b);
}
