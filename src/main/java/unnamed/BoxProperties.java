package unnamed;

import java.util.Hashtable;

/**
 *  BoxProperties
 */
public class BoxProperties extends Hashtable {


  /**
   * Cache of the small integers as they are commonly used
   */
  private final static Integer[] smallIntegers = new Integer[11];


  /**
   *  Static init
   */
  static {
    int n;
    for (n = 0; n < 11; n++) {
      smallIntegers[n] = new Integer(n);
    }
  }


  /**
   * Set an integer property
   */
  public final void putInt(Object key, int val) {
    // Values 0 to 10 share the cached Integer objects; any other value gets a new one.
    if ((val > -1) && (val < 11)) {
      put(key, smallIntegers[val]);
    } else {
      put(key, new Integer(val));
    }
  }

  /**
   * Get a string property, or the default
   */
  private String getString(Object property, String defaultval) {
    Object value;
    // A value of another type counts as missing and yields the default.
    if (((value = get(property)) != null) && ( value instanceof String )) {
      return (String)value;
    } else {
      return defaultval;
    }
  }


  /**
   * Get an integer property, or the default
   */
  public final int getInt(Object property, int defaultval) {
    Object value;
    if (((value = get(property)) != null) && ( value instanceof Integer )) {
      return ((Integer)value).intValue();
    } else {
      return defaultval;
    }
  }


  /**
   * Get a Length property, or the default
   */
  public final Length getLength(Object property, Length defaultval) {
    Object value;
    if (((value = get(property)) != null) && ( value instanceof Length )) {
      return ((Length)value);
    } else {
      return defaultval;
    }
  }


  /**
   * Get an integer property
   */
  public final int [] getSides(String name) {
    // The order is left, right, top, bottom, and an absent side reads as 0. Example: "margin"
    // reads "margin-left" and so on.
    return new int [] {
      getInt(name+"-left", 0),
      getInt(name+"-right", 0),
      getInt(name+"-top", 0),
      getInt(name+"-bottom", 0)
    };
  }


  /**
   * Get an integer property
   */
  public final int [] getSidesNamed(String name,String whichside) {
    return getSidesNamedDefault(name,whichside,0);
  }


  /**
   * Get the named integer property of all sides, or the default
   */
  private int [] getSidesNamedDefault(String name,String whichside,int defVal) {
    return new int [] {
      getInt(name+"-left-"+whichside, defVal),
      getInt(name+"-right-"+whichside, defVal),
      getInt(name+"-top-"+whichside, defVal),
      getInt(name+"-bottom-"+whichside, defVal)
    };
  }


  /**
   * Border widths of all sides; sides without a visible style count as 0
   */
  public final int [] getBorderWidths(int unused) {
    // Keys take the form name-side-which, e.g. "border-left-width".
    int [] ret = getSidesNamedDefault("border","width",0);
    String []style = null;

    style = new String [] {
      getString("border-left-style", null),
      getString("border-right-style", null),
      getString("border-top-style", null),
      getString("border-bottom-style", null)
    };

    // A side keeps its width only if its style is set and is neither "none" nor "hidden".
    for (int n = 0; n < ret.length; n++) {
      if (( style[n] == null ) ) {
        ret[n] = 0;
      }
      if ( "none".equals(style[n])) {
        ret[n] = 0;
      } else if ( "hidden".equals(style[n]) ) {
        ret[n] = 0;
      }
    }
    return ret;
  }

  /**
   * Set an integer property
   */
  public final void putSides(String name,int left, int right, int top, int bottom) {
    putInt(name+"-left", left);
    putInt(name+"-right", right);
    putInt(name+"-top", top);
    putInt(name+"-bottom", bottom);
  }



  /**
   * Set an integer property
   */
  public final void putAllSides(String name, int width) {
    // All four sides share one Integer, which putInt would not cache outside 0 to 10.
    Integer boxed =  new Integer(width);
    put(name+"-left", boxed);
    put(name+"-right", boxed);
    put(name+"-top", boxed);
    put(name+"-bottom", boxed);
  }


  /**
   * Set integer properties for all sides with name
   */
  public final void putNamedSides(String name, String which, int left, int right, int top, int bottom) {
    putInt(name+"-left-"+which, left);
    putInt(name+"-right-"+which, right);
    putInt(name+"-top-"+which, top);
    putInt(name+"-bottom-"+which, bottom);
  }


  /**
   * Set the same named integer property on all sides
   */
  public final void putNamedSidesInt(String name, String which, int value) {
    Integer boxed =  new Integer(value);
    put(name+"-left-"+which, boxed);
    put(name+"-right-"+which, boxed);
    put(name+"-top-"+which, boxed);
    put(name+"-bottom-"+which, boxed);
  }


  /**
   * Set the same named string property on all sides
   */
  public final void putNamedSidesString(String name, String which, String value) {
    // A null value makes Hashtable.put throw.
    put(name+"-left-"+which, value);
    put(name+"-right-"+which, value);
    put(name+"-top-"+which, value);
    put(name+"-bottom-"+which, value);
  }

};
