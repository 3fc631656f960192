/*
 * TextBase subclass whose version string is always "1.1".
 */
package unnamed;

public final class VersionedMessage extends TextBase {
	public final String getVersion() {
		return "1.1";
	}
}
