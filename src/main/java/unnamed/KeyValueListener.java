/*
 * Callback interface taking one key with its untyped value per call.
 */
package unnamed;

public interface KeyValueListener {

	void onEntry(String key, Object value);

}
