package unnamed;

import javax.microedition.lcdui.Graphics;

public class SelectableItem extends Control
{
    public TooltipMenu indicator;

    public SelectableItem(GameScreen screen, String type)
    {
        super(screen, type);
    }

    public final void paint(Graphics g)
    {

        // Selected items draw black text on white. Unselected items draw on a black background in
        // the indicator's color, or in white without an indicator.
        if (super.highlighted)
        {
            this.textColor = 0xFF000000;
            color = 0xFFFFFFFF;
        }
        else
        {
            if (null != indicator)
            {
                textColor = this.indicator.getHighlightColor();
            }
            else textColor = 0xFFFFFFFF;
            color = 0xFF000000;
        }
        super.paint(g);
    }

    public final void setFocusBounds(int[] point)
    {

        // Without a pointer, highlighting also marks the item selected.
        if (!screen.hasPointer)
        {
            super.highlighted = true;
        }
        super.setFocusBounds(point);
    }
}
