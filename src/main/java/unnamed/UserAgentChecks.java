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
   *  occurs in myUserAgent
   */
  public static boolean containsProductName(String myUserAgent, String ua) {

  	// The product name is the text before the first "/", matched anywhere in myUserAgent. A ua
  	// with no "/" is false. "/x" yields an empty name, which indexOf always finds.
  	if ((null != ua) && (null != myUserAgent) && (-1 != ua.indexOf("/"))) {
			if (-1 != myUserAgent.indexOf(ua.substring(0, ua.indexOf("/")))) {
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
  public static boolean matchesSonyEricsson(String myUserAgent, String ua) {

  	String userAgentKey;

  	if (	(null != myUserAgent) &&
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

			if (-1 != myUserAgent.indexOf(userAgentKey)) {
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
  public static boolean containsProductNameChecked(String myUserAgent, String ua) {
  	// Same test as containsProductName.
  	if ((null != myUserAgent) && (null != ua) && (-1 != ua.indexOf("/"))) {
			if (-1 != myUserAgent.indexOf(ua.substring(0, ua.indexOf("/")))) {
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
  public static boolean isJpeg(String myUserAgent) {
  	if (null == myUserAgent) {
  		return false;
  	}

  	// The match is case-sensitive, so "JPEG" does not match.
  	if ( -1 != myUserAgent.indexOf("jpeg") ) {
			return true;
  	}
  	
  	return false;
  }

  /**
   * Same check as containsProductName
   */
  public static boolean matchesUserAgent(String myUserAgent, String myManufacturer) {
    // The manufacturer string is the one cut at "/".
    return containsProductName ( myUserAgent, myManufacturer);
  }

  /**
   * Same check as containsProductName
   */
   public static boolean matchesDevice( String myDevice, String userAgent) {
    // The device string is the one searched; userAgent is the one cut at "/".
    return containsProductName ( myDevice, userAgent );
  }

};
