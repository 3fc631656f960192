package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads from a stream and writes a copy of every byte read to another stream.
 */
final class TeeInputStream extends InputStream {

	private OutputStream copy;

	private InputStream source;

	TeeInputStream(OutputStream copy, InputStream source) {
		this.copy = copy;
		this.source = source;
	}

	public final int read() throws IOException {
		int b = source.read();
		if (-1 != b) {
			copy.write(b);
		}
		return b;
	}
}
