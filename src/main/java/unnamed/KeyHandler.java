package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * KeyHandler 
 * Handles key presses and repeats that scroll the page or move
 * between its pages.
 *
 */

public final class KeyHandler implements ExtendedListener {
    

  /**
   * A handle to the page.
   */
  private PageView model;


  /**
   * A handle to the control manager.
   */
  private Control selection;


  /**
   * A handle to the scrollbar that tracks the page's location.
   */
  private ScrollBar scrollState;


  /**
   * Creates a handler for the given page, controls and scrollbar.
   */
  public KeyHandler(PageView model,Control selection,ScrollBar scrollState)	{
    super();
    this.model = model;
    this.selection = selection;
    this.scrollState = scrollState;
  }

  
  /** Not used. */
  private KeyHandler(){
    super();
  }
    

  /**
   * This method handles a key event. It is either a press or a repeat
   * event.
   * @param type the event type, either a press or repeat.
   * @param keyCode the code related to the event.
   */
  public final void onKeyEvent(int type, int keyCode) {

    int gameEvent = model.screen.getGameAction(keyCode);
        
    // 0 is a press and 1 a repeat; other types do nothing.
    if (0 == type) { // press
      // canMove holds, in order: at the top of the track, at the last step, and no steps at all.
      boolean canMove[] = {
	false,
	false,
	(0 == scrollState.steps)
      };
      // Without a track, both the top and the bottom flags stay false.
      if (null != scrollState.track) {
	canMove[0] = (scrollState.y == scrollState.track.y);
	// The guard avoids dividing by zero steps.
	if (0 != scrollState.steps) {						
	  // Integer arithmetic. Example: track at 0, track extent 100, extent 20, 5 steps gives 0 +
	  // 80*4/5 = 64 as the bottom position.
	  canMove[1] = (scrollState.y ==  (scrollState.track.y + (((scrollState.track.height -  scrollState.height)*(scrollState.steps -1)/scrollState.steps))));
	} else {
	  canMove[1] = true;
	}						
      }
			
      new StringBuffer().append("<browser.keyEvent> canmoveUp:").append(canMove[0]).append(" canmoveDown: ").append(canMove[1]).append(" canmoveAtAll: ").append(canMove[2]).toString();

      switch(gameEvent)
	{
	case Canvas.UP:
	  {
	    if ((!canMove[0])||(canMove[2])) {
	      if (!canMove[0]) {
		// This scrolls up 50 whether or not previous() moves, so only the call's own effect
		// differs.
		if (!model.previous()) {
				model.scrollBy((-50));
		} else {
				model.scrollBy((-50));
		}
		scrollState.scrollTo(model.getScrollOffset());
		return;
	      }
	      if (model.isFirstPage()) {
		// On the first page, a device without a pointer clears the focus instead of moving.
		if (!model.screen.hasPointer) {
				selection.setFocusBounds(null);
				scrollState.scrollTo(model.getScrollOffset());
				return;
		}
	      }
	      if (!model.previous()) {
				model.scrollBy((-50));
	      }
	      scrollState.scrollTo(model.getScrollOffset());
	      return;
	    }
	    if (model.getPageIndex() > 0) {
	      model.previous();
	      return;
	    }
	    if (!model.screen.hasPointer) {
	      selection.setFocusBounds(null);
	      return;
	    }
	  } 
	  break;
			
	case Canvas.DOWN:
	  {
	
	    // A page before this one also sends the key through scrolling.
	    if ((!canMove[1]) || (canMove[2]) || (model.hasPrevious())) {
	      if (model.isLastPage() && canMove[1]) {
		if (!model.screen.hasPointer) {
				selection.setFocusBounds(null);
				scrollState.scrollTo(model.getScrollOffset());
				return;
		}
	      }
	      if (!model.next()) {
				model.scrollBy((50));
	      }
	      scrollState.scrollTo(model.getScrollOffset());
	      return;
	    }
	    // -1 means an unknown index or count, and then no page change happens.
	    if ((-1 != model.getPageIndex()) &&
		(-1 != model.getPageCount()) &&
		(model.getPageIndex() != (model.getPageCount() - 1))) {
	      model.next();
	      return;
	    }
	    if (!model.screen.hasPointer) {
	      selection.setFocusBounds(null);
	      return;
	    }
	  }
	  break;
			
	case Canvas.FIRE:
	  {
	    // FIRE only scrolls to the selection and never changes page.
	    model.scrollToSelection();
	  }
	  break;
			
	default:
	  return;
	}
    } else if (1 == type) { // repeat
      
      switch(gameEvent)
	{
	case Canvas.UP:
	  {
	    // Repeats scroll 10 per event, finer than the 50 of a press, and never change page.
	    model.scrollBy((-10));
				
	    scrollState.scrollTo(model.getScrollOffset());
	  }
	  break;
					
	case Canvas.DOWN:
	  {
	    model.scrollBy((10));
	    scrollState.scrollTo(model.getScrollOffset());
	  }
	}
    }
  }

};
