package unnamed;

/** 
 * This class describes an item of a menu list.
 */
public final class ItemDescriptor
{
    /** Command of the action that is launched (optional). */
    public String label = null;
    /** Element type identifier. */
    public int id = -1;
    /** Item-specific flags. */
    public int flags = 0;
    /** Index of parent element in our array or -1. */
    public int parent = -1;
    /** Optional array of popup child info. */
    public int[] popups = null;
    /** Optional array of popup labels. */
    public String[] children = null;

    /**
     * Initialize the descriptor. The text argument is not stored.
     */
    public ItemDescriptor(String command, String text,
        int id, int parentIdx,
        int flags)
    {
        // save our members
        this.label = command;
        this.id = id;
        this.parent = parentIdx;
        // A parentIdx of -1 marks an item without a parent.
        this.flags = flags;
    }
}
