package unnamed;

/** 
 * This class describes an entry of the navigation history.
 */
public final class ItemDescriptor
{
    /** URL of the entry. */
    public String url = null;
    /** State: the squares grid the entry belongs to. */
    public int state = -1;
    /** Scroll position (selected index). */
    public int scrollPosition = 0;
    /** Result code or -1. */
    public int resultCode = -1;
    /** Optional result data. */
    public int[] resultData = null;
    /** Optional request arguments. */
    public String[] args = null;

    /**
     * Initialize the descriptor. The text argument is not stored.
     */
    public ItemDescriptor(String url, String text,
        int state, int resultCode,
        int scrollPosition)
    {
        // save our members
        this.url = url;
        this.state = state;
        this.resultCode = resultCode;
        // A resultCode of -1 marks an entry without a result.
        this.scrollPosition = scrollPosition;
    }
}
