package unnamed;

import java.io.IOException;

/**
 * Writes request messages to the server in one protocol version.
 */
public interface MessageSink {

	long send(Message2 msg, long messageId) throws MessageException;

	void close() throws IOException;
}
