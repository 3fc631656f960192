package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class PropertyReader extends InputStreamReader {

	public PropertyReader(InputStream stream) {
		super(stream);
	}
	//-----------------------------------------------------------------------------
	private char readUnicodeEscape() throws IOException {
		// A space is returned when the four characters are not valid hex.
		char result = 32;
		try {
			char[] hex = new char[4];
			this.read(hex, 0, 4);
			result = (char) Integer.parseInt(String.valueOf(hex), 16);
		}
		catch (NumberFormatException nfe) {}
		catch (NullPointerException npe) {}
		return result;
	}
	//-----------------------------------------------------------------------------
	public final void load(Hashtable dest) throws IOException {
		boolean hasMore = true;
		// Each outer pass reads one line. Loading stops at end of stream, or at the first
		// non-comment line that has no separator.
		while (hasMore) {
			hasMore = false;
			if (null != dest) {
				String key = null;
				String value;
				StringBuffer builder = new StringBuffer(32);
				boolean inKey = true;
				boolean isEscaped = false;
				boolean endOfStream = false;
				boolean isComment = false;
				while (true) {
					int ch = this.read();
					if (isComment) {
						if (-1 == ch) {
							endOfStream = true;
						}
						else if (10 == ch) {
							break;
						}
					}
					if (-1 == ch) {
						endOfStream = true;
						break;
					}
					if (10 == ch) {
						if (isEscaped) {
							builder.append((char) ch);
							isEscaped = false;
						}
						else {
							break;
						}
					}
					else if (92 == ch) {
						isEscaped = true;
					}
					else if (35 == ch) {
						if (inKey) {
							isComment = true;
						}
						else {
							builder.append((char) ch);
						}
					}
					else if (58 == ch || 61 == ch) {
						if (inKey) {
							key = builder.toString();
							builder.setLength(0);
							builder = new StringBuffer(32);
							inKey = false;
						}
						else {
							builder.append((char) ch);
						}
						isEscaped = false;
					}
					else if (isEscaped && 117 == ch) {
						builder.append(this.readUnicodeEscape());
						isEscaped = false;
					}
					else {
						builder.append((char) ch);
						isEscaped = false;
					}
				}
				// Only the value is trimmed. Example: "a = b" stores key "a " with value "b".
				value = builder.toString().trim();
				if (isComment) {
					hasMore = !endOfStream;
				}
				else if (null != key && null != value) {
					// Keys are lower-cased, so lookups must use lower case, and a repeated key
					// replaces the earlier value.
					dest.put(key.toLowerCase(), value);
					hasMore = !endOfStream;
				}
			}
		}
	}
}
