/*
 * Wraps a stream so that single-byte reads yield at most limit bytes, and passes close to the
 * source only on the first call.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends InputStream{
	private InputStream source;

	private long position = 0;

	private long limit;
	
	private boolean closed = false;
	
	public void close() throws IOException {
		if (!closed) {
			source.close();
		}
		
		closed = true;
	}

	public LimitedInputStream (InputStream source, long limit){
		this.limit = limit;
		this.source = source;
	}
	public int read() throws IOException {
		if (position >= limit){
			return -1;
		}
		
		int result;
		
		// Source EOF moves position to limit, so later reads return -1 without calling source
		// again.
		if ((result = source.read()) == -1){
			position = limit;
			return -1;
		}
		
		position ++;

		return result;
	}

}
