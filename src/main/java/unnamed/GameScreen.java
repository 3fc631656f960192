/*
 * Game canvas that holds screen items in z-order, lays them out through its listener, paints them,
 * and overlays a focus frame and timed message lines. Pointer and key callbacks do no work
 * themselves; they post tagged values to the mailbox, and keys can be rate-limited through the key
 * map. A focus stack of {item, bounds} entries decides where the frame is drawn. Other threads
 * coordinate painting through the shared lock. requestPaint notifies it, and paint notifies it
 * again once the frame is shown. Items are only laid out after a listener is set, and the loading
 * screen is painted until then.
 */
package unnamed;

import com.vallalia.client.app.VallaliaMidlet;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas {
	/**
	 * Holds at most two entries: pushItem keeps only the bottom entry before pushing, and a
	 * "default" item empties the stack first.
	 */
	private Stack focusStack = new Stack();
	/**
	 * paint redraws the items only while this differs from pendingPaint, then copies pendingPaint
	 * into it, so raising pendingPaint elsewhere asks for one item redraw.
	 */
	public volatile int paintState = 0;
	public volatile int pendingPaint = 0;
	public volatile int lastPaint = 0;
	public volatile int repaintCount = 0;
	/**
	 * Read once at construction; when true the focus frame is never drawn.
	 */
	public boolean hasPointer = this.hasPointerEvents();
	/**
	 * Each entry is Object[]{line text, Long expiry in milliseconds, Integer 24-bit colour};
	 * showMessage keeps at most 20.
	 */
	private Vector messages = new Vector();
	public volatile boolean repaintRequested = false;
	public int progress = -1;
	/**
	 * sortItems keeps these in ascending zOrder, so items later in the list paint over earlier
	 * ones.
	 */
	public Vector items = new Vector();
	/**
	 * Maps "maxrepeat,<keyCode>" to the Long time before which another press of that key is
	 * refused.
	 */
	private Hashtable repeatTimes = new Hashtable();
	/**
	 * Monitor notified by requestPaint and at the end of paint; the constructor replaces it with
	 * the lock passed in.
	 */
	private Object lock = this;
	public CanvasListener listener;
	public Font[] fonts;
	private Mailbox dispatcher;
	private Image buffer;
	public boolean useBuffer = false;
	public boolean debugFlag = false;
	public boolean boldFonts = false;
	public SelectableItem focus;
	private LoadingScreen renderer;
	public InputHandler state;
	public boolean dirty;
	
	
	public GameScreen(boolean suppress, Object lock, Mailbox dispatcher, VallaliaMidlet host) {
		super(false);
		this.dirty = false;
		this.renderer = new LoadingScreen();
		// Index 0 is small, 1 medium and 2 large; message lines use index 0.
		this.fonts = new Font[] { Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
				Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
				Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE) };
		this.state = new InputHandler();
		this.lock = lock;
		this.dispatcher = dispatcher;
		try {
			Image.createImage("/vallalia16.png");
		}
		catch (IOException ex2) {}
		this.buffer = null;
		this.useBuffer = Config.useBuffer;
		this.debugFlag = Config.debug;
		this.boldFonts = Config.boldFonts;
		// Only the small font becomes bold.
		if (this.boldFonts) {
			this.fonts[0] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		}
		this.state = new InputHandler();
		// Results of key handling go to the same mailbox that receives the raw input events.
		this.state.listener = dispatcher;
	}
	//-----------------------------------------------------------------------------
	public final boolean relayout(Object item, boolean force) {
		// Without a listener nothing is laid out and false is returned.
		if (this.listener == null) {
			return false;
		}
		// The listener's layout runs first for the current canvas size. If it reports a change, or
		// force is set, every item is re-applied; otherwise only the given item is. Example: the
		// listener returns false and force is false, so only the given item gets applyTo.
		force = (this.listener.layout(this.getWidth(), this.getHeight()) || force);
		if (force) {
			item = null;
		}
		for (int i = 0; i < this.items.size(); ++i) {
			final BaseScreen current = (BaseScreen) this.items.elementAt(i);
			if (force || item == current) {
				this.listener.applyTo(current);
			}
		}
		// Sorting after layout keeps the paint order by zOrder, including for a newly added item.
		this.sortItems();
		return force;
	}
	//-----------------------------------------------------------------------------
	public final void sortItems() {
		// Bubble sort by ascending zOrder that repeats passes until one makes no swap. Items with
		// equal zOrder never swap, so they keep insertion order. Example: [3,1,2] becomes [1,2,3]
		// in one pass, and a second clean pass ends the loop.
		if (null != this.items) {
			boolean allSorted = false;
			while (!allSorted) {
				allSorted = true;
				for (int i = 0; i < this.items.size() - 1; ++i) {
					final BaseScreen current = (BaseScreen) this.items.elementAt(i);
					final BaseScreen next = (BaseScreen) this.items.elementAt(i + 1);
					if (current.zOrder <= next.zOrder) {
						continue;
					}
					this.items.setElementAt(next, i);
					this.items.setElementAt(current, i + 1);
					allSorted = false;
				}
			}
		}
	}
	//-----------------------------------------------------------------------------
	public final void setItemVisible(final String name, final boolean value) {
		// Every item whose name matches, ignoring case, is changed, not only the first; nothing is
		// repainted here.
		for (int i = 0; i < this.items.size(); ++i) {
			final BaseScreen item = (BaseScreen) this.items.elementAt(i);
			if (item.name.equalsIgnoreCase(name)) {
				item.visible = value;
			}
		}
	}
	//-----------------------------------------------------------------------------
	public final void addItem(final BaseScreen item) {
		this.items.addElement(item);
		// Only the new item is laid out unless the listener reports a size change.
		this.relayout(item, false);
	}
	//-----------------------------------------------------------------------------
	public final void pointerPressed(final int x, final int y) {
		// Codes 5, 6 and 7 tag press, drag and release, each with an int[]{x, y}.
		this.dispatcher.send(new TaggedValue(5, new int[] { x, y }));
	}
	//-----------------------------------------------------------------------------
	public final void pointerDragged(final int x, final int y) {
		this.dispatcher.send(new TaggedValue(6, new int[] { x, y }));
	}
	//-----------------------------------------------------------------------------
	public final void pointerReleased(final int x, final int y) {
		this.dispatcher.send(new TaggedValue(7, new int[] { x, y }));
	}
	//-----------------------------------------------------------------------------
	public final void keyReleased(final int keyCode) {
		super.keyReleased(keyCode);
		// A release is tagged 3, with the key code boxed as an Integer, after the canvas has
		// recorded it.
		this.dispatcher.send(new TaggedValue(3, new Integer(keyCode)));
	}
	//-----------------------------------------------------------------------------
	public final void keyRepeated(final int keyCode) {
		// A focused PageView handles repeats itself. For a GridMenu they go through keyPressed, so
		// any maxrepeat limit still applies. Other items ignore repeats.
		final BaseScreen activeItem = this.getFocused();
		if (activeItem instanceof PageView) {
			((PageView) activeItem).handleKeys(keyCode);
		} else if (activeItem instanceof GridMenu) {
			this.keyPressed(keyCode);
		}
	}
	//-----------------------------------------------------------------------------
	public final void keyPressed(final int keyCode) {
		// Until a key map is loaded, key presses are dropped, including the canvas's own key
		// state.
		if (null == this.state.keyMap) {
			return;
		}
		// A key map entry "maxrepeat,<code>" rate-limits that key, and the press is posted only
		// when checkRepeat allows it.
		final String key = "maxrepeat," + keyCode;
		final String value = (String) this.state.keyMap.getValue(key);
		if (null != value) {
			if (this.checkRepeat(key, value, keyCode)) {
				this.dispatcher.send(new TaggedValue(2, new Integer(keyCode)));
			}
			return;
		}
		// Keys without a limit update the canvas key state and are posted as code 2.
		super.keyPressed(keyCode);
		this.dispatcher.send(new TaggedValue(2, new Integer(keyCode)));
	}
	//-----------------------------------------------------------------------------
	public final void requestPaint(final boolean repaint) {
		// The flag is always set, but a thread waiting on the lock is woken only when repaint is
		// true.
		this.repaintRequested = true;
		if (repaint) {
			synchronized (this.lock) {
				this.lock.notify();
			}
		}
	}
	//-----------------------------------------------------------------------------
	public final void fillTranslucentRect(final Graphics graphics, final int color, final int x, final int y, final int width, final int height) {
		// an item reaching past the canvas (a pop-up sliding in) is clipped to it
		graphics.clipRect(-graphics.getTranslateX(), -graphics.getTranslateY(), this.getWidth(), this.getHeight());
		LoadingScreen.fillTranslucentRect(graphics, color, x, y, width, height);
	}
	//-----------------------------------------------------------------------------
	public final void paint(final Graphics rootGfx) {
		// With useBuffer, drawing goes into an off-screen image of canvas size that is created on
		// first use; otherwise it goes into the canvas's own graphics.
		Graphics targetGfx = null;
		if (this.useBuffer) {
			if (null == this.buffer) {
				this.buffer = Image.createImage(this.getWidth(), this.getHeight());
			}
			targetGfx = this.buffer.getGraphics();
		} else {
			targetGfx = this.getGraphics();
		}
		// Items are redrawn only while a pendingPaint is outstanding, but the focus frame and
		// messages below are drawn on every call.
		if (this.paintState != this.pendingPaint) {
			if (this.hasListener()) {
				final Graphics g = targetGfx;
				for (int i = 0; i < this.items.size(); ++i) {
					final BaseScreen item = (BaseScreen) this.items.elementAt(i);
					// The translation is set to the item's absolute position whatever the previous
					// item left. The clip limits drawing to the item's box.
					g.translate(item.x - g.getTranslateX(), item.y - g.getTranslateY());
					g.setClip(0, 0, item.width, item.height);
					// Invisible items still get the translate and clip, but they are not painted.
					if (item.visible) {
						item.paint(g);
					}
					g.translate(-item.x, -item.y);
				}
			} else {
				// Without a listener the loading screen is drawn in place of the items.
				this.renderer.paintLoading(targetGfx, this);
			}
		}
		final Graphics g = targetGfx;
		final int[] rect;
		// The frame is drawn only when focus bounds exist, the device has no pointer and the
		// focused item asks for a frame.
		if ((rect = this.getFocusBounds()) != null && !this.hasPointer && null != this.getFocused() && this.getFocused().drawsFocusFrame()) {
			int i = 2;
			System.currentTimeMillis();
			g.translate(g.getTranslateX(), g.getTranslateY());
			g.setClip(-i, -i, this.getWidth() + i, this.getHeight() + i);
			g.setColor(0xFF8000);
			final int x = rect[0];
			final int y = rect[1];
			final int w = rect[2] - rect[0];
			final int h = rect[3] - rect[1];
			// Two nested rectangles, 2 and 1 pixels outside the bounds, give a 2-pixel orange
			// frame. Example: bounds {10,20,50,40} draw (8,18,44,24) and then (9,19,42,22).
			while (i > 0) {
				g.drawRect(x - i, y - i, w + (i << 1), h + (i << 1));
				--i;
			}
		}
		final Graphics gfx = targetGfx;
		final GameScreen screen = this;
		gfx.translate(gfx.getTranslateX(), gfx.getTranslateY());
		gfx.setClip(0, 0, screen.getWidth(), screen.getHeight());
		final Font font = screen.fonts[0];
		gfx.setFont(font);
		final int height = font.getHeight();
		int i = 0;
		// The first pass counts unexpired lines so the block can be placed a third of the way down
		// the free space. Example: height 320 and 3 lines of 15 pixels give firstY 45 and top
		// (320-45)/3 = 91.
		for (int messageCount = 0; messageCount < screen.messages.size(); ++messageCount) {
			final Object[] message = (Object[]) screen.messages.elementAt(messageCount);
			if (((Long) message[1]).longValue() >= System.currentTimeMillis()) {
				++i;
			}
		}
		int y = 0;
		int firstY = font.getHeight() * i;
		for (int messageCount = 0; messageCount < screen.messages.size(); ++messageCount) {
			final Object[] message = (Object[]) screen.messages.elementAt(messageCount);
			if (((Long) message[1]).longValue() >= System.currentTimeMillis()) {
				// Alpha 0xDD is combined with the stored RGB for the strip behind each line, and
				// the text is drawn in black.
				final int color = 0xDD000000 | ((Integer) message[2]).intValue();
				int top = (screen.getHeight() - firstY) / 3;
				BaseScreen box = null;
				for (int n = 0; n < screen.items.size(); ++n) {
					final BaseScreen item = (BaseScreen) screen.items.elementAt(n);
					if (item.getType().equals("tabContent")) {
						box = item;
						break;
					}
				}
				// A "tabContent" item below the top edge moves the block to that item's y plus its
				// offset.
				if (null != box && box.y > 0) {
					top = box.y + box.offset;
				}
				// Lines stack one font height apart in insertion order, and expired lines leave no
				// gap.
				final int boxTop = top + y * height;
				screen.fillTranslucentRect(gfx, color, 0, boxTop, screen.getWidth(), height);
				gfx.setColor(0);
				gfx.drawString((String) message[0], 0, boxTop, Graphics.TOP | Graphics.LEFT);
				++y;
			}
		}
		// Records which repaint this paint served and marks the item state as current.
		this.lastPaint = this.repaintCount;
		this.paintState = this.pendingPaint;
		if (this.useBuffer) {
			rootGfx.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			// The canvas's own paint shows the off-screen buffer on the display's graphics.
			super.paint(rootGfx);
		}
		// Once the frame is shown, a thread waiting on the lock is woken, pairing with
		// requestPaint.
		final GameScreen painter = this;
		synchronized (painter.lock) {
			painter.lock.notify();
		}
	}
	//-----------------------------------------------------------------------------
	public final BaseScreen getFocused() {
		// The top of the focus stack is {item, focus bounds}. An empty stack means nothing has
		// focus.
		if (this.focusStack.size() == 0) {
			return null;
		}
		return (BaseScreen) ((Object[]) this.focusStack.peek())[0];
	}
	//-----------------------------------------------------------------------------
	public final int[] getFocusBounds() {
		// Reads the same top entry as getFocused; the bounds are {left, top, right, bottom}.
		if (this.focusStack.size() == 0) {
			return null;
		}
		return (int[]) ((Object[]) this.focusStack.peek())[1];
	}
	//-----------------------------------------------------------------------------
	public final void pushItem(final BaseScreen item, int[] focusBounds) {
		if (focusBounds == null) {
			// Example: x 10, y 20, width 30 and height 40 give {10,20,40,60}.
			focusBounds = new int[] { item.x, item.y, item.x + item.width, item.y + item.height };
		}
		// Example: with [A,B] on the stack, pushing C gives [A,C], while pushing an item named
		// "default" leaves only that item.
		if (item.name.equalsIgnoreCase("default")) {
			this.focusStack.setSize(0);
		} else if (this.focusStack.size() > 1) {
			this.focusStack.setSize(1);
		}
		this.focusStack.addElement(new Object[] { item, focusBounds });
		// Wakes the waiting painter so the frame follows the new focus.
		this.requestPaint(true);
	}
	//-----------------------------------------------------------------------------
	public final boolean hasListener() {
		if (null != listener) {
			return true;
		}
		return false;
	}
	//-----------------------------------------------------------------------------
	public final void showMessage(String message, final long duration, int color) {
		// A null message is shown as the text "null", and an empty one adds nothing.
		if (null == message) {
			message = "null";
		}
		if (0 == message.length()) {
			return;
		}
		boolean running = true;
		final StringBuffer queue = new StringBuffer();
		queue.append(message);
		StringBuffer buffer = new StringBuffer();
		int lineWidth = 0;
		// Wraps greedily, character by character, against the canvas width, and each line becomes
		// its own entry with the same expiry. Example: a width of 100 with 8-pixel characters puts
		// 12 characters on a line.
		while (running) {
			String line = null;
			if (queue.length() > 0) {
				final char c = queue.charAt(0);
				final int charWidth = this.fonts[0].charWidth(c);
				if (lineWidth + charWidth > this.getWidth()) {
					line = buffer.toString();
					buffer = new StringBuffer();
					lineWidth = 0;
				}
				buffer.append(queue.charAt(0));
				lineWidth += charWidth;
				queue.deleteCharAt(0);
			} else {
				line = buffer.toString();
				running = false;
			}
			if (line != null) {
				// Colour is kept as 24-bit RGB, and paint adds its own alpha.
				this.messages.addElement(new Object[] { line, new Long(System.currentTimeMillis() + duration), new Integer(color & 0xFFFFFF) });
				// The oldest lines are dropped once more than 20 are stored.
				while (this.messages.size() > 20) {
					this.messages.removeElementAt(0);
				}
			}
		}
	}
	//-----------------------------------------------------------------------------
	private boolean checkRepeat(final String key, final String maxrepeatString, final int keyCode) {
		// Returns whether the press should be posted. Example: with maxrepeat "200", presses at 0,
		// 100 and 250 are accepted, refused and accepted, and the next allowed time becomes 450.
		if (this.repeatTimes.containsKey(key)) {
			final long past = ((Long) this.repeatTimes.get(key)).longValue();
			final long now = new Date().getTime();
			if (past > now) {
				return false;
			}
			long maxrepeat = 0L;
			try {
				maxrepeat = Long.parseLong(maxrepeatString);
			}
			catch (NumberFormatException e) {
				// A non-numeric limit refuses the press and leaves the stored time unchanged.
				return false;
			}
			this.repeatTimes.put(key, new Long(now + maxrepeat));
			// Only this later branch updates the canvas key state; the first press of a key does
			// not.
			super.keyPressed(keyCode);
			return true;
		} else {
			long maxrepeat = 0L;
			try {
				maxrepeat = Long.parseLong(maxrepeatString);
			}
			catch (NumberFormatException e2) {
				// Nothing is stored here, so a key with a non-numeric limit is never posted.
				return false;
			}
			this.repeatTimes.put(key, new Long(new Date().getTime() + maxrepeat));
			return true;
		}
	}
	
	//-----------------------------------------------------------------------------
	public final KeyMapper getKeyMap() {
		return this.state.keyMap;
	}
}
//=================================================================================
