package unnamed;

/**
 * UserAgentChecks - This class contains only static methods that is used to
 *                   manage any browser / client specific operations
 *
 */
public final class UserAgentChecks {

	public static boolean debugEnabled = false;
	
  /**
   *  Checks whether the product name of ua (the part before the first "/")
   *  occurs in deviceList
   */
  public static boolean containsProductName(String deviceList, String ua) {

  	// The product name is the text before the first "/", matched anywhere in deviceList. A ua
  	// with no "/" is false. "/x" yields an empty name, which indexOf always finds.
  	if ((null != ua) && (null != deviceList) && (-1 != ua.indexOf("/"))) {
			if (-1 != deviceList.indexOf(ua.substring(0, ua.indexOf("/")))) {
				return true;
			} else {
				return false;
			}
  	}
  	return false;
  }

  /**
   *  Check if user agent is one of the Sony Ericssons
   */
  public static boolean matchesSonyEricsson(String deviceList, String ua) {

  	String userAgentKey;

  	if (	(null != deviceList) &&
				(null != ua) &&
				(-1 != ua.indexOf("/")) ) {
  		// Get SonyEricsson from SonyEricsson-770/1
  		try {
  			// Example: "SonyEricssonK750i/R1" becomes "K750i", then "K750" after the trailing
  			// non-digit is dropped.
  			userAgentKey = ua.substring(0, ua.indexOf("/"));
  			if (!(userAgentKey.startsWith("SonyEricsson"))) {
  				return false;
  			}
  			// remove SonyEricsson from SonyEricsson-770
  			userAgentKey = userAgentKey.substring("SonyEricsson".length());
  			int st, ed;
  			st = 0;
  			ed = userAgentKey.length() - 1;
  			char lastChar = userAgentKey.charAt(ed);
  			if (('0' <= lastChar) && ('9' >= lastChar)) {
  				// It is a ending digit, do nothing
  			} else {
  				// Otherwise remove the last character
  				userAgentKey = userAgentKey.substring(st, ed);
  			}
  		} catch(RuntimeException re) {
  			// "SonyEricsson/1" leaves an empty key, and charAt(-1) throws; that case returns
  			// false.
  			return false;
  		}

			if (-1 != deviceList.indexOf(userAgentKey)) {
				return true;
			} else {
				return false;
			}
  	}
  	return false;
  }


  /**
   *  Check only for user agents
   */
  public static boolean containsProductNameChecked(String deviceList, String ua) {
  	// Same test as containsProductName.
  	if ((null != deviceList) && (null != ua) && (-1 != ua.indexOf("/"))) {
			if (-1 != deviceList.indexOf(ua.substring(0, ua.indexOf("/")))) {
				return true;
			} else {
				return false;
			}
  	}
  	return false;
  }

  /**
   *  Checks if the given string mentions jpeg
   */
  public static boolean isJpeg(String encodings) {
  	if (null == encodings) {
  		return false;
  	}

  	// The match is case-sensitive, so "JPEG" does not match.
  	if ( -1 != encodings.indexOf("jpeg") ) {
			return true;
  	}
  	
  	return false;
  }

  /**
   * Same check as containsProductName
   */
  public static boolean matchesUserAgent(String deviceList, String ua) {
    // The ua string is the one cut at "/".
    return containsProductName ( deviceList, ua);
  }

  /**
   * Same check as containsProductName
   */
   public static boolean matchesDevice( String deviceList, String userAgent) {
    // The device list is the one searched; userAgent is the one cut at "/".
    return containsProductName ( deviceList, userAgent );
  }

};
