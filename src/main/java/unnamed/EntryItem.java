package unnamed;

/**
 * One entry of the tool-tip pop-up. It is drawn like the pop-up itself, in the menu's highlight
 * colour.
 */
public final class EntryItem extends SelectableItem
{
    public EntryItem(TooltipMenu menu, GameScreen screen, String type)
    {
        super(screen, type);
        this.indicator = menu;
    }
}
