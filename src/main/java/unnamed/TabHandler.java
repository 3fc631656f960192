package unnamed;

/**
 * Handles tab elements and their attributes.
 */
public final class TabHandler implements ActionTarget
{
    /**
     * Text property of the tabs.
     */
    public String text;
    
    /**
     * Indicates if the tab is currently selected.
     */
    public boolean selected = false;
    
    /**
     * Returns the tab handler, for late binding.
     * @param name the name of the node whose child is read.
     */
    public final ActionTarget childTarget (final String name)
    {
        // Returns this for any node name.
        return this;
    }
    
    public final void startNode (final String tag, final String[] attributes, final String content, final int childCount, final String parentName)
    {
        new StringBuffer().append("Got type:").append(tag).toString();
        // Only "tab" tags are read. Attributes are flat name/value pairs with names at even
        // indices, matched ignoring case, and a later pair overwrites an earlier one.
        if (tag.equals("tab"))
        {
            // extract attributes and initialize new tab. 
            for (int i = 0; i < attributes.length; i += 2)
            {
                if (attributes[i]. equalsIgnoreCase ("text"))
                {
                    int index = 0;

                    text = attributes[i+1];
                    
                    // Removes the '\r' of each "\r\n", so "A\r\nB" becomes "A\nB".
                    while (-1 != (index = text.indexOf("\r\n")))
                    {
                        text = text.substring (0, index) + 
                            text.substring(index + 1, text.length());
                    }
                }
                
                if (attributes[i].equalsIgnoreCase("selected"))
                {
                    selected = attributes[i +1].equalsIgnoreCase ("true");
                }
                
                if (attributes[i].equalsIgnoreCase ("link"))
                {
                    link = attributes[i + 1];
                }
            }
        }
    }
    
    /**
     * The link of the tab
     */
    public String link;
    
    /**
     * Right now this is never handled.
     */
    public final void endNode (final String name)
    {
        
    }
}
