package unnamed;

/**
 * Two characters, a flag byte and optional parts, all starting at zero or null.
 */
public final class CharCell {
	public char first = 0;
	public char second = 0;
	byte flags = 0;
	BytePair[] parts = null;
	
	
	public CharCell() {}
}
