package unnamed;

final class TaggedBytes {
	
	byte componentCount;
	byte[] data;

	/**
	 * These are the same values Java already gives the fields: componentCount 0, data null.
	 */
	public TaggedBytes() {
		this.componentCount = 0;
		this.data = null;
	}
	
}
