package unnamed;

/**
 * Height and width as two characters, the component count and the components, all starting at zero
 * or null.
 */
public final class CharCell {
	public char height = 0;
	public char width = 0;
	byte componentCount = 0;
	BytePair[] components = null;
	
	
	public CharCell() {}
}
