/*
 * Routes tagged input events from a GameScreen to the right child item. Key events (ids 2 to 4) go
 * to the screen's focused item: direction keys may move focus through focusNeighbour, forward and
 * back soft keys go to listener as TabInfo, and the select key can trigger tooltip messages.
 * Pointer events (ids 5 to 7) are hit-tested on press, and the hit item is kept in focusedItem so
 * that drag and release reach the same item. Id 8 only flags a repaint. keyMap and listener are
 * dereferenced on the key path, so both must be assigned before key events arrive.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class InputHandler
{

	public InputHandler() { }


	public Mailbox listener = null;

	public KeyMapper keyMap;
	/**
	 * Set on each press and kept until the next one, so drag and release reach the pressed item
	 * even after the pointer leaves its bounds.
	 */
	public BaseScreen focusedItem = null; // Item receiving pointer focus

	public final void handleEvent( TaggedValue event, GameScreen screen )
	{
		switch ( event.id )
		{
			case 2:
			case 3:
			case 4:

                // Nothing has the focus: do nothing
                if ( null == screen.getFocused() )
                    break;

                // On RIM devices key 27 also sends a SOFTKEY_BACK TabInfo, and handling then goes
                // on. For id 3 this is the only effect, since the inner switch sends id 3 to its
                // default branch.
                if( unnamed.Config.isRimDevice && ((Integer ) event.value).intValue() == 27 )
                    listener.send( new TabInfo( (( Integer ) event.value ).intValue(), "SOFTKEY_BACK", screen.getFocused() ) );

                switch ( event.id )
                {
		    		case 2:
		    		case 4:
					{
                        // Id 4 is dropped on screens with hasPointer set, so on those screens only
                        // id 2 reaches the handling below.
                        if (4 == event.id) {
                            if (screen.hasPointer)
                                return;
                        }

                        int key = ((Integer) event.value).intValue();
                        // The game action is passed with the raw key so that keyMap can match
                        // either one.
                        int gac = screen.getGameAction(key);


                        // A direction key counts as a focus move unless its game action is FIRE. That
                        // key then falls through to the named-key handling below.
                        boolean focusChange = (keyMap.isUp(key, gac) || keyMap.isDown(key, gac) || keyMap.isLeft(key, gac) || keyMap.isRight(key, gac)) && (Canvas.FIRE != gac);
                        if (focusChange) {
                            // On RIM devices the key has already been handled and focus moved
                            // above, and consume stops the branches below from doing either a
                            // second time.
                            boolean consume = false;
                            if (screen.getFocused() instanceof Control) {
                                if (!screen.hasPointerEvents()) {
                                    ((Control) screen.getFocused()).highlighted = false;
                                }

                                // Here the key is handled and focus moved already. consume stops
                                // the paths below from handling the same key a second time.
                                if (unnamed.Config.isRimDevice) {
                                    screen.getFocused().handleKey(((Integer) event.value).intValue());
                                    this.focusNeighbour(key, screen.getFocused(), screen);
                                    consume = true;
                                }
                            }

                            // On pointer screens the focused item gets the key, but focus is not
                            // moved from here.
                            if (screen.hasPointer) {
                                if (!consume) screen.getFocused().handleKey(((Integer) event.value).intValue());
                            } else {
                                // A right key on a microSquares GridMenu that is at or before its
                                // first cell, while the screen's focus tooltip is hidden, forces
                                // the main tooltip and returns without passing the key on.
                                if (keyMap.isRight(key, screen.getGameAction(key)) && screen.getFocused() instanceof GridMenu) {
                                    GridMenu grid = (GridMenu) screen.getFocused();
                                    if (null != grid.items && null != grid.items.squares && grid.items.squares.length > 0 && grid.getSelectedIndex() <= 0 && grid.getType().equals("microSquares")
                                            && null != screen.focus && !screen.focus.visible) {
                                        listener.send(new TaggedValue(MainController.TOOLTIP_SELECT_CODE, "FORCE_SHOW_TOOLTIP_MAIN"));
                                        screen.requestPaint(true);
                                        return;
                                    }
                                }

                                if (!unnamed.Config.isRimDevice) {
                                    // The focus move happens only when handleKey returns a
                                    // non-null result.
                                    if (null != screen.getFocused().handleKey(((Integer) event.value).intValue())) {
                                        this.focusNeighbour(key, screen.getFocused(), screen);
                                    }
                                } else {
                                    if (!consume && null != screen.getFocused().handleKey(((Integer) event.value).intValue())) {
                                        this.focusNeighbour(key, screen.getFocused(), screen);
                                    }
                                }
                            }


                            // getFocused is read again after the key and any focus move, so the
                            // update event goes to whichever GridMenu is focused now.
                            if (screen.getFocused() instanceof GridMenu) {
                                listener.send(new TaggedValue(GridMenu.UPDATE_SELECTION_EVENT, screen.getFocused()));
                            }

                            return;
                        }

                        // Keys that keyMap has no name for go straight to the focused item.
                        if (null == keyMap.getKeyName(key)) {
                            screen.getFocused().handleKey(((Integer) event.value).intValue());
                            return;
                        }

                        // Key 8 and softkeySelect both count as select. Any other named key except
                        // forward and back goes to the item, and the break then ends handleEvent
                        // through the outer break.
                        if (key != 8 && !keyMap.getKeyName(key).equals(KeyMapper.softkeySelect)) {
                            if (!keyMap.getKeyName(key).equals(KeyMapper.softkeyForward) && !keyMap.getKeyName(key).equals(KeyMapper.softkeyBack)) {
                                screen.getFocused().handleKey(((Integer) event.value).intValue());
                                break;
                            }

                            if (screen.getFocused() instanceof Control) {
                                if (!screen.hasPointer) {
                                    ((Control) screen.getFocused()).highlighted = false;
                                }
                            }

                            // Forward / back soft keys
                            listener.send(new TabInfo(key, keyMap.getKeyName(key), screen.getFocused()));
                            return;
                        }

                        // Select key
                        if (screen.getFocused() instanceof Control) {
                            if (!screen.hasPointer) {
                                ((Control) screen.getFocused()).highlighted = false;
                            }
                        }

                        if (screen.hasPointer) {
                            screen.getFocused().handleKey(((Integer) event.value).intValue());
                            return;
                        }

                        // tmpFocus keeps the item that received the select key, so the tooltip
                        // check uses it even if getFocused returns another item afterwards.
                        BaseScreen tmpFocus = screen.getFocused();
                        screen.getFocused().handleKey(((Integer) event.value).intValue());

                        String hasJogDial = (String) keyMap.getValue(KeyMapper.hasJogDial);
                        // A missing hasJogDial setting counts as "false".
                        if (null == hasJogDial) hasJogDial = "false";
                        if (hasJogDial.equals("false") && tmpFocus instanceof GridMenu) {
                            GridMenu grid = (GridMenu) tmpFocus;
                            // On a microSquares grid at its first cell, the main tooltip is forced
                            // only when the focus tooltip is not already visible. Any other
                            // GridMenu clears the tooltip with an empty string.
                            if (null != grid.items && null != grid.items.squares && grid.items.squares.length > 0 && grid.getSelectedIndex() <= 0 && grid.getType().equals("microSquares")) {
                                if (null == screen.focus || !screen.focus.visible) {
                                    listener.send(new TaggedValue(MainController.TOOLTIP_SELECT_CODE, "FORCE_SHOW_TOOLTIP_MAIN"));
                                }
                                break;
                            }
                            listener.send(new TaggedValue(MainController.TOOLTIP_SELECT_CODE, ""));
                        }
                        return;
					}

				default:
                    break;
                }

				break;
		
			case 5:
			case 6:
			case 7:

				// Pointer events carry an int array whose elements 0 and 1 are x and y.
				int[] point = ((int[]) event.value);

				int pX = point[0];
				int pY = point[1];


				switch ( event.id )
				{
					case 5:

						focusedItem = null;

						// Find out which item has received the pointer (last added first)
						for ( int i = screen.items.size() - 1; i >= 0; i-- )
						{

							BaseScreen item = ( BaseScreen ) screen.items.elementAt( i );

							// Bounds are half-open. Example: an item at x 10 with width 20 accepts
							// pX from 10 to 29.
							if ( item.visible && pX >= item.x && pY >= item.y  && pX < item.x + item.width && pY < item.y + item.height )
							{
								focusedItem = item;
								break;
							}

						}

						if ( focusedItem != null )
						{
							// Coordinates are made relative to the item. Example: a press at (25,
							// 40) on an item at (10, 30) arrives as (15, 10).
							focusedItem.pointerPressed(pX - focusedItem.x, pY - focusedItem.y);
						}
						screen.requestPaint(true);
						return;

					case 6:

						// Dispatch to the item receiving pointer focus (using offset)
						if ( focusedItem != null )
							focusedItem.pointerDragged(pX - focusedItem.x, pY - focusedItem.y);
						screen.requestPaint(true);
						return;

					case 7:

						// Dispatch to the item receiving pointer focus (using offset)
						if ( focusedItem != null )
							focusedItem.pointerReleased(pX - focusedItem.x, pY - focusedItem.y);
						screen.requestPaint(true);
						break;
				}

				return;
					
			case 8:

				screen.repaintRequested = true;
				return;
		}
	}


	/**
	 * Up and down use parentGroup with -1 and +1; left and right use group. Returns true
	 * only when a neighbour exists. The neighbour's focus state comes from acceptsKey.
	 */
	public boolean focusNeighbour(int key, BaseScreen focusedItem, GameScreen screen)
	{
		// The parameter focusedItem hides the field of the same name, and it must be non-null.
		BaseScreen neighbour = null;

		int gac = screen.getGameAction(key);

		if (keyMap.isUp(key, gac))
		{
			if (null != focusedItem.parentGroup)
				neighbour = focusedItem.parentGroup.navigate(-1, focusedItem);
		}
		else if (keyMap.isDown(key, gac))
		{
			if (null != focusedItem.parentGroup)
				neighbour = focusedItem.parentGroup.navigate(1, focusedItem);
		}
		else if (keyMap.isLeft(key, gac))
		{
			if (null != focusedItem.group)
				neighbour = focusedItem.group.navigate(-1, focusedItem);
		}
		else if (keyMap.isRight(key, gac))
		{
			if (null != focusedItem.group)
				neighbour = focusedItem.group.navigate(1, focusedItem);
		}

		if (null != neighbour)
		{

			// Leaving a GridMenu hides its tooltip before the neighbour takes focus.
			if (focusedItem instanceof GridMenu) {

				listener.send(new TaggedValue(MainController.TOOLTIP_SELECT_CODE, "HIDE_TOOLTIP"));
			}

			neighbour.setFocusBounds(neighbour.acceptsKey(key));

			return true; // Success
		}
		else
		{
			return false; // Not affected
		}

	}

	
}
