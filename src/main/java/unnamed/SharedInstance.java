package unnamed;

/**
 * Provides a shared instance of the DefaultRenderer class
 */
public final class SharedInstance extends DefaultRenderer {
    
    protected SharedInstance() {
    }
    
    /**
     * Performs rendering as defined by the super class and then pops the
     * color of the current format state.
     */
    public final void handle(final FormatState format) {
        super.handle(format);
        format.popColor();
    }
    
    /**
     * This method returns a static instance of the DefaultRenderer class.
     * @see DefaultRenderer
     */
    public static DefaultRenderer getInstance() {
        return defaultRenderer;
    }
    
    /**
     * Created once when the class loads, so getInstance never returns null and every caller shares
     * this object.
     */
    private static SharedInstance defaultRenderer = new SharedInstance();
    
}
