package unnamed;

/** 
 * A container holding a single bullet box.
 */
public final class ContentBox
    extends PaddedItemContainer
{
    private BulletBox box = new BulletBox();

    /**
     * Create a box with the specified bullet type.
     */
    public ContentBox(int bulletType)
    {
        this.box.bulletType = bulletType;
    }

    /** Supplies the bullet box as the marker of this container. */
    protected final LayoutHandler createMarker()
    {
        // The same bullet box is returned every time, carrying the type set at construction.
        return this.box;
    }
}
