package unnamed;

final class NamedRange {

	String name = null;
	int position = -1;
	int length = -1;

	/**
	 * Values are stored as given. Negative positions or lengths pass through unchecked.
	 */
	NamedRange(FormBuilder builder, String _name, int _pos, int _len) {

		name = _name;
		position = _pos;
		length = _len;
		
	}

		
}
