/*
 * A block box whose style is set to EmptyAttributes.getInstance() on construction.
 */
package unnamed;

	public final class DefaultConfig extends BlockBox
	{
		public DefaultConfig()
		{
			super.style = EmptyAttributes.getInstance();			
		}

	}
