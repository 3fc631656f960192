/*
 * Vector that returns its elements as Stylable by reading the backing array directly.
 */
package unnamed;

import java.util.Vector;

public final class ComponentVector extends Vector
{
	
	public final Stylable getComponent( int index ) { return (Stylable) elementData[index]; }
	
}
