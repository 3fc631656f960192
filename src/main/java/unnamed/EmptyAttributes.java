package unnamed;

/**
 * An immutable, always empty set of attributes.
 */
public final class EmptyAttributes extends BoxProperties
{
    /** The canonical default instance of this class. */
    private static EmptyAttributes instance = new EmptyAttributes();

    /** Default constructor can only be invoked by this class. */
    private EmptyAttributes()
    {
    }

/**
 * Ignores the value, so this set stays empty.
 * @param identifier The identifier to store the value with.
 * @return Always null.
 */
    public final Object put(Object identifier, Object value)
    {
        // Discarding every value keeps the shared instance empty for all its users.
        return null;
    }

    /**
     * Return the shared instance.
     * @return The single instance of this class.
     */
    public static EmptyAttributes getInstance()
    {
        return instance;
    }
}
