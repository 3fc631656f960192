/*
 * Declares no members of its own beyond those inherited from Stylable.
 */
package unnamed;

public interface Marker extends Stylable{ }
