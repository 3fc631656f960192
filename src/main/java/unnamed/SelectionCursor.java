package unnamed;

public final class SelectionCursor {

	GridMenu owner = null; // Reference to owner
	int index = -1; // Index of currently selected item
	int lastIndex = -1; // Index of previously selected item
	int page = 0; // Page the cursor is on

	
	private SelectionCursor() { }

	private SelectionCursor( GridMenu owner ) { this.owner = owner; }
	
	
	public static SelectionCursor create( GridMenu owner )
	{
		return new SelectionCursor( owner );
	}
	
	
	/**
	 * Example: pageSize 9, columns 3 and size 20 make index 7 true, since 7 % 9 is at least 6. A
	 * pageSize of 0 throws ArithmeticException here.
	 */
	protected final boolean isOnBottomRow()
	{

		int size = owner.getItemCount();

		int modulo = index % owner.layout.pageSize;

		if ( ( index < size && index >= size - owner.layout.columns ) || ( size > owner.layout.pageSize && modulo < owner.layout.pageSize && modulo >= owner.layout.pageSize - owner.layout.columns ) )
			return true;
		else
			return false;
	}

	protected final boolean isOnTopRow()
	{
		
		if ( index < owner.layout.columns || ( 0 < owner.layout.pageSize && index % owner.layout.pageSize < owner.layout.columns ) )
			return true;
		else
			return false;
	}

	/**
	 * Moves the selection cursor inside the menu by the supplied amount
	 * and requests a repaint of the owning screen.
	 * 
	 * @param toMove the amount (and sign) the cursor will move by.
	 * @param canPaginateLeft not used
	 * @param canPaginateRight not used
	 * @param menuItems menu entries
	 * 
	 * @return always false
	 */
	public final boolean move( int toMove, boolean canPaginateLeft, boolean canPaginateRight, Page menuItems )
	{

		if (null == menuItems || null == menuItems.squares || menuItems.squares.length <= 0)
			return false;

		int graphicalSize = menuItems.squares.length;

		// -1 and -2 both mean that nothing is selected.
		if ( index == -1 || index == -2 )
		{

			// No selection yet: start at the last cell of the page when moving back, else at the first
			if ( toMove < 0 )
				index = owner.layout.pageSize - 1;
			else
				index = 0;
		}

		else if (graphicalSize > owner.layout.pageSize)
		{

			// pageSize is forced to at least 1 before it is used as a divisor.
			if ( 0 >= owner.layout.pageSize )
			{
				
				owner.layout.pageSize = Math.max( 1, owner.layout.columns * owner.layout.rows );
				
			}
			
			int firstVisibleIndex = page * owner.layout.pageSize;
			
			// The cursor wraps within the current page. Example: pageSize 9, page 1 and index 17
			// with toMove 1 give 27 % 9 + 9 = 9.
			index = ( index + toMove + owner.layout.pageSize ) % owner.layout.pageSize + firstVisibleIndex;

			// Ensure that index is not out of range.
			if (index >= graphicalSize)
			{
				// Example: size 20 and pageSize 9 put a forward move at 18, the start of the
				// partial page. A backward move lands at 19.
				if (toMove > 0)
					index = graphicalSize - ( graphicalSize % owner.layout.pageSize );
				else
					index = graphicalSize - 1;
			}

		}

		else
		{
		
			// Example: size 5, index 0 and toMove -1 give 4.
			if (graphicalSize > 0) // No division by zero
				index = ( index + graphicalSize + toMove ) % graphicalSize;
			else
				index = 0; // Invalid selection
			
		}

		owner.screen.requestPaint( true );
		
		lastIndex = index;
		return false;
	}
}
