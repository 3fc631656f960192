package unnamed;

final class TaggedBytes {
	
	byte tag;
	byte[] data;

	/**
	 * These are the same values Java already gives the fields: tag 0, data null.
	 */
	public TaggedBytes() {
		this.tag = 0;
		this.data = null;
	}
	
}
