/*
 * Single shared string table, looked up by lower-cased key, with ${0} placeholder substitution.
 * getInstance returns the same instance whatever name it is given, and clear empties the table or
 * recreates it when absent.
 */
package unnamed;

import java.util.Hashtable;

public final class PropertyMap
{
    private static final PropertyMap instance;
    /**
     * getProperty lower-cases the key before lookup, so only lower-case keys are found; non-String
     * values read as null.
     */
    private Hashtable properties = new Hashtable(32);

    static {
        instance = new PropertyMap();
    }

    public static void normalizeName(final String code) {
        if (null != code && 5 == code.length() && '-' == code.charAt(2)) {
            code.toLowerCase();
        }
    }

    public static PropertyMap getInstance(final String name) {
        return PropertyMap.instance;
    }

    public final String getProperty(final String key) {
        if (null == key) {
            return null;
        }
        final Object value = this.properties.get(key.toLowerCase());
        if (value instanceof String) {
            return (String)value;
        }
        return null;
    }

    /**
     * Replaces every "${0}" in the named property with argument. For example, "Hello ${0}" with
     * "world" gives "Hello world". Returns null when either argument or the property is missing.
     */
    public final String substituteArgument(final String key, final String argument) {
        if (null == key || null == argument) {
            return null;
        }
        final String property;
        if (null == (property = this.getProperty(key))) {
            return null;
        }
        String text = property;
        final int argumentIndex = 0;
        if (null == argument) {
            return text;
        }
        if (text == null) {
            return null;
        }
        final StringBuffer sb = new StringBuffer(5);
        // Builds the placeholder text ${0} from argumentIndex.
        sb.append('$').append('{').append(argumentIndex).append('}');
        final String placeholder = sb.toString();
        int index;
        // Each pass rebuilds the string around the first remaining placeholder, repeating until
        // none is left.
        while ((index = text.indexOf(placeholder)) >= 0) {
            text = new StringBuffer().append(text.substring(0, index)).append(argument).append(text.substring(index + placeholder.length())).toString();
        }
        return text;
    }

    public final void clear() {
        if (null == this.properties) {
            this.properties = new Hashtable(32);
        }
        else {
            this.properties.clear();
        }
    }
}
