package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Device profile settings read from a property stream.
 */
public final class DeviceProfile
{
	/**
	 * Setting name: Sony Ericsson JP5 devices.
	 */
	private static String sonyEricssonJp5Key = "sonyericssonjp5devices";
	
	/**
	 * Setting name: Nokia Series 40 devices.
	 */
	private static String nokiaSeries40Key = "nokiaseries40devices";
	
	/**
	 * Setting name: low memory, high resolution devices.
	 */
	private static String lowMemHiResKey = "lowmemhiresdevices";
	
	/**
	 * Setting name: Nokia Series 40 low resolution devices.
	 */
	private static String nokiaS40LowResKey = "nokias40lowresdevices";
	
	/**
	 * Setting name: Nokia Series 40 5th edition devices.
	 */
	private static String nokiaS405ThedKey = "nokias405theddevices";
	
	/**
	 * Setting name read by isRimDevice as a boolean.
	 */
	private static String rimDeviceKey = "rimdevice";
	
	/**
	 * Properties read from the device profile stream.
	 */
	private Hashtable properties = new Hashtable ();
	
	/**
	 * Read errors and runtime exceptions are swallowed, so the properties may be empty and every
	 * getter then returns null.
	 */
	public DeviceProfile (InputStream inputStream)
	{
		try {
			
			PropertyReader reader = new PropertyReader(inputStream);
			reader.load (properties);
		}
		catch (IOException exc)
		{
			
		}
		catch (RuntimeException exc)
		{
			
		}
	}
	
	/**
	 * Obtains the Sony Ericsson JP5 device list.
	 * 
	 * @return Sony Ericsson JP5 device list.
	 */
	public final String getSonyEricssonJp5Device()
	{
		// Null when the key is absent.
		return (String)properties.get (sonyEricssonJp5Key);
	}
	

	/**
	 * Obtains the Nokia Series 40 device list.
	 * 
	 * @return Nokia Series 40 device list.
	 */
	public final String getNokiaSeries40Device()
	{
		return (String)properties.get (nokiaSeries40Key);
	}
	

	/**
	 * Obtains the low memory, high resolution device list.
	 * 
	 * @return Low memory / high resolution device list.
	 */
	public final String getLowMemHiResDevice()
	{
		return (String)properties.get (lowMemHiResKey);
	}
	

	/**
	 * Obtains the Nokia Series 40 low resolution device list.
	 * 
	 * @return Low resolution device list.
	 */
	public final String getNokiaS40LowResDevice()
	{
		return (String)properties.get (nokiaS40LowResKey);
	}
	

	/**
	 * Obtains the Nokia Series 40 5th edition device list.
	 * 
	 * @return Nokia Series 40 5th edition device list.
	 */
	public final String getNokiaS405ThedDevice()
	{
		return (String)properties.get (nokiaS405ThedKey);
	}
	
	public final boolean isRimDevice()
	{
		String prop = (String)properties.get (rimDeviceKey);
		
		if (null != prop)
		{
			// Only "true", ignoring case and surrounding whitespace, counts; a missing key or any
			// other value gives false.
			if ("true".equalsIgnoreCase (prop.trim()))
			{
				return true;
			}
		}
		
		return false;
	}
}
