package unnamed;

/**
 * This class signifies the inner contents of a screen.
 */
public final class ContentScreen extends PaddedItemContainer 
{    
    /**
     * Main content.
     */
    private TextLabel content;
    
    /**
     * Constructs a new content screen class with the
     * specified content.
     * 
     * @param content The content.
     */
    public ContentScreen (String content) 
    {
        super();
        
        // create the label, rendering the content into a text label
        this.content = new TextLabel();
        this.content.accept (content);
    }
 
    /**
     * Always returns the single label built in the constructor.
     */
    protected final LayoutHandler createMarker()
    {
        return content;
    }
}
