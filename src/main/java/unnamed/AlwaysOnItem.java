package unnamed;

/**
 * AlwaysOnItem is an item that breaks the line both
 * before and after it.
 */

public class AlwaysOnItem extends BlockBox implements Marker
{
	/**
	 * Return true meaning always-on item breaks the line before it
	 * @returns true.
	 */
	public final boolean breaksBefore()
	{
		// Constant; no state affects either answer.
		return true;
	}
	
	/**
	 * Breaks the line after it
	 * @returns true
	 */
	public final boolean breaksAfter()
	{
		return true;
	}
}
