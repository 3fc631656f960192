package unnamed;

final class NamedRange {

	String name = null;
	int itemIndex = -1;
	int elementIndex = -1;

	/**
	 * Values are stored as given. Negative indices pass through unchecked.
	 */
	NamedRange(FormBuilder builder, String _name, int _itemIndex, int _elementIndex) {

		name = _name;
		itemIndex = _itemIndex;
		elementIndex = _elementIndex;
		
	}

		
}
