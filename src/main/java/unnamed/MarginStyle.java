package unnamed;

/**
 * A block with a fixed top and bottom margin.
 *
 */
public class MarginStyle extends BlockBox {

    /**
     * The Constant DEFAULT_MARGIN.
     */
    private static Integer DEFAULT_MARGIN = new Integer(4);

    /**
     * Instantiates a new margin style block.
     */
    public MarginStyle() {
        // Both margins share the same Integer with value 4.
        super.style.put("margin-top", DEFAULT_MARGIN);
        super.style.put("margin-bottom", DEFAULT_MARGIN);        
    }

    /* (non-Javadoc)
     * @see unnamed.BlockBox#breaksBefore()
     */
    public final boolean breaksBefore(){
        // Both breaksBefore and breaksAfter always return true for this block.
        return true;
    }

    /* (non-Javadoc)
     * @see unnamed.BlockBox#breaksAfter()
     */
    public final boolean breaksAfter(){
        return true;
    }

}
