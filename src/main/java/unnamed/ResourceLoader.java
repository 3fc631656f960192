/*
 * Parses "label: number" table resources into LabeledIndex arrays and turns label lists into index
 * arrays. readTable loads each resource relative to this class, which is looked up once and cached
 * in resourceClass. mapIndices then matches labels against a table, and indexOfCode finds a
 * value's position in an array.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ResourceLoader
{

	private static Class resourceClass;  // Resource are loaded relative to this class


	/**
	 * Reads "label: number" lines from a resource and returns them
	 * as labeled indices. Lines starting with '#' or with at most
	 * two characters are skipped.
	 */
	public static LabeledIndex[] readTable( String resourceName ) throws IOException
	{

		Vector tmpResult = new Vector();

		String key, value;

		// The class is resolved on first use and reused by later calls.
		if ( null == resourceClass ) {
			resourceClass  = loadClass("unnamed.ResourceLoader");
		}
		InputStream stream = null;
		stream = resourceClass.getResourceAsStream( resourceName );

		if (stream == null) {
			throw new IOException( resourceName + " not found" );
		}


		int ch = 0;

		StringBuffer lineBuffer = new StringBuffer();

		try {
			do {

				ch = stream.read();

				// Begin of new line?
				if ( ch == '\n' || ch == '\r' || ch == -1 ) {

					// Empty lines, such as the gap in a "\r\n" pair, are skipped.
					if ( lineBuffer.length() > 0 ) {

						// Validate line
						String line = lineBuffer.toString();

						if ( line.length() > 2 && line.charAt( 0 ) != '#' ) {

							// Process line
							lineBuffer.setLength( 0 );

							// Example: "score: 12" gives label "score" and index 12. A line
							// without ':' makes substring throw, and a value that is not a number
							// throws NumberFormatException.
							int splitPos = line.indexOf(':');
							key = line.substring( 0, splitPos ).trim();
							value = line.substring( splitPos + 1 ).trim();
							tmpResult.addElement(new LabeledIndex(key, Integer.parseInt(value)));

						}
						else lineBuffer.setLength( 0 );

					}
				}
				else lineBuffer.append( (char) ch );

			} while ( ch != -1 );
		} finally {
			// The stream is closed even when a line fails to parse.
			stream.close();
		}

		// Convert vector to array
		LabeledIndex[] result = new LabeledIndex[ tmpResult.size() ];

		for ( int i = 0; i < result.length; i++ )
			result[i] = (LabeledIndex) tmpResult.elementAt( i );

		return result;

	}

	public static int[] mapIndices( String[] domainLabels, LabeledIndex[] namedValues)
	{

		int[] domain = new int[domainLabels.length];

		for (int i = 0; i < domain.length; i++)
		{
			domain[i] = -1;

			// There is no break, so for a duplicate label the last matching entry wins. A label
			// with no match keeps -1.
			for (int j = 0; j < namedValues.length; j++)
			{
				if (domainLabels[i].equals(namedValues[j].label))
					domain[i] = namedValues[j].index;
			}
		}

		return domain;
	}

	public static int indexOfCode(int[] array, int code) {
		for ( int i = 0; i < array.length; i++ ) {
			if (array[i] == code)
				return i;
		}
		return -1;
	}

	private static Class loadClass( String className )
	{
		try
		{
			return Class.forName( className );
		}
		catch ( ClassNotFoundException e )
		{
			// A missing class is rethrown as NoClassDefFoundError.
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

}
