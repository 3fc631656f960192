package unnamed;

import java.util.Hashtable;

/**
 * Shared property table; getInstance ignores its argument.
 */
public final class PropertyMap
{
    private static final PropertyMap instance;
    private Hashtable properties = new Hashtable(32);

    static {
        instance = new PropertyMap();
    }

    public static void normalizeName(final String code) {
        if (null != code && 5 == code.length() && '-' == code.charAt(2)) {
            code.toLowerCase();
        }
    }

    public static PropertyMap getInstance(final String s) {
        return PropertyMap.instance;
    }

    public final String getProperty(final String s) {
        if (null == s) {
            return null;
        }
        // Keys are looked up lowercased; values that are not Strings yield null.
        final Object value = this.properties.get(s.toLowerCase());
        if (value instanceof String) {
            return (String)value;
        }
        return null;
    }

    /**
     * Replaces every "${0}" in the named property with s2. For example, "Hello ${0}" with "world"
     * gives "Hello world". Returns null when either argument or the property is missing.
     */
    public final String substituteArgument(final String s, final String s2) {
        if (null == s || null == s2) {
            return null;
        }
        final String property;
        if (null == (property = this.getProperty(s))) {
            return null;
        }
        String substring = property;
        final int intValue = 0;
        if (null == s2) {
            return substring;
        }
        if (substring == null) {
            return null;
        }
        final StringBuffer sb = new StringBuffer(5);
        sb.append('$').append('{').append(intValue).append('}');
        final String s3 = sb.toString();
        int index;
        while ((index = substring.indexOf(s3)) >= 0) {
            substring = new StringBuffer().append(substring.substring(0, index)).append(s2).append(substring.substring(index + s3.length())).toString();
        }
        return substring;
    }

    /**
     * Recreates the table if it is null, so later lookups find a table.
     */
    public final void clear() {
        if (null == this.properties) {
            this.properties = new Hashtable(32);
        }
        else {
            this.properties.clear();
        }
    }
}
