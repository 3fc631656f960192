package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class provides basic functionality of package and should be used to
 * implement system specific packages
 */
public abstract class RequestParams implements Message2
{
	public Hashtable params = new Hashtable();

	/**
	 * gets the target for the package
	 */
	public abstract Object[] getUrlAndHeaders();

	/**
	 * sets the target for this package
	 */
	public abstract void setTarget(String target);

	/**
	 * Returns the key for the pacakge
	 * 
	 * @return key for the package
	 */
	public abstract String getKey();

	/**
	 * Returns the id for this package.
	 * 
	 * @return id for the package
	 */
	public abstract long getMsgId();

	/**
	 * Returns the version for this package
	 * 
	 * @return version of the package
	 */
	public abstract String getVersion();

	/**
	 * returns true when this package is ready to be sent
	 * 
	 * @return true if the package can be sent
	 */
	public abstract boolean isReady();

	/**
	 * Converts all the parameters available to pair array
	 * 
	 * @return params as array of key and value pairs
	 */
	public final String[] toPairArray()
	{
		String[] pairArray;
		try
		{
			if(null == params)
			{
				return new String[0];
			}
			pairArray = new String[(params.size()) << 1];
			Enumeration enu = params.keys();
			int i = 0;
			Object key;
			Object value;

			while (enu.hasMoreElements())
			{
				key = enu.nextElement();
				value = params.get(key);
				pairArray[i] = key.toString();
				pairArray[i + 1] = value.toString();
				i += 2; // increment the next available slot index with two
			}
			return pairArray;
		}
		catch (RuntimeException e)
		{
			pairArray = new String[0];
			return pairArray;
		}

	}

	public RequestType getMsgType()
	{
		return RequestType.GET_URL;
	}

	/**
	 * This function simply returns the specified parameter if available or
	 * null if nothing was found
	 * 
	 * @param key
	 *            Key of the parameter
	 */
	public final String getParam(String key)
	{
		Object val = null;
		if (null != params && (val = params.get(key)) instanceof String)
		{
			return (String) val;
		}
		return null;
	}

	/**
	 * Adds a key param pair to the map
	 * 
	 * @param key
	 * @param param
	 */
	public final void putParam(String key, String param)
	{
		if (null == params)
		{
			params = new Hashtable();
		}

		if (null != key && null != param)
		{
			params.put(key, param);
		}
	}
	
}
