package unnamed;

/**
 * AlwaysOnItem is an item that reports itself as both
 * empty and full.
 */

public class AlwaysOnItem extends BlockBox implements Marker
{
	/**
	 * Return true meaning always-on item is empty
	 * @returns true.
	 */
	public final boolean isEmpty()
	{
		// Constant; no state affects either answer.
		return true;
	}
	
	/**
	 * Marks as a full
	 * @returns true
	 */
	public final boolean isFull()
	{
		return true;
	}
}
