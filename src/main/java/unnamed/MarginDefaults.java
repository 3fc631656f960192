package unnamed;

/*******************************************************************************
 * A block box with default margins
 */
public class MarginDefaults extends MarginStyle {
    /**
     * Creates a margin box with default properties.
     */
    public MarginDefaults() {
        // Add default margins
        this.style.putAllSides("margin", 3);
        // This must follow putAllSides so the left margin ends at 10 and the other sides at 3.
        this.style.putInt("margin-left",10);
    }
}
