/*
 * Builds the whole screen as a tree of items on one GameScreen, then runs the loop that drives it
 * from a Mailbox of incoming messages. The constructor creates the bars, buttons, three grid
 * menus, tooltip, rich text view, settings menu and popup, registers itself as their listener, and
 * links them into keyboard navigation groups. run() blocks while the midlet is running, so it
 * needs its own thread. Each round it drains the queue through the listener chain and its own id
 * checks, applies the last grid selection, brings the title, form or rich text in line with the
 * main grid's page, and steps the paint counters. Outgoing requests go through sender.inbox, and
 * URL requests go to the LinkNavigator.
 */
package unnamed;

import com.vallalia.client.app.VallaliaMidlet;

import java.io.EOFException;
import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainController implements ExtendedListener, MessageHandler2, Runnable {
	
	/**
	 * Id interned from its name. run() compares msg.id with it, and the message value picks
	 * between hiding the tooltips, forcing the main grid tooltip open, or dismissing a visible
	 * tooltip.
	 */
	public static final int TOOLTIP_SELECT_CODE = TaggedValue.intern("TOOLTIP_SELECT");
	static {
		// registered with the message ids, the value itself is not kept
		TaggedValue.intern("IGNORE_EVENT");
	}
	/**
	 * Messages with this id and a String value make run() show an error text, taken from the
	 * "VallaliaUI" properties when they define it.
	 */
	public static final int FAILED_SKIN_CODE = TaggedValue.intern("FAILED_TO_GET_SKIN");
	/**
	 * Messages with this id add their value to errorMessages, once per distinct value.
	 */
	public static final int MISSING_IMAGE_CODE = TaggedValue.intern("SQUACEUI_MISSINGIMAGE");
	public static final char[] SEPARATOR_CHARS = { ':' };

	/**
	 * Rich text document that run() builds while richTextDirty is set, readable through
	 * getPageHtml. It is reset to null once the page has been opened.
	 */
	private String pageHtml = null;

	private VallaliaMidlet midlet;
	
	public VallaliaSender sender;

	private ImageLoader skinCache;
	
	
	/**
	 * Only stored and returned here, through setLoadedIconUrl and getLoadedIconUrl.
	 */
	private String loadedIconUrl = null;

	/**
	 * Distinct values from MISSING_IMAGE_CODE messages, in arrival order. The contains check keeps
	 * a repeated value from being added twice.
	 */
	public Vector errorMessages = new Vector();
	
	private Image backgroundImage = null;
	
	public TabBar tabContent;
	public StatusMarqueeField titleBar;
	public BaseScreen bottomBar = null;
	private WidgetBand overlayBand = null;

	public ImageItem buttonContent;
	public Control buttonForward;
	public Control buttonBack;
	public Control buttonClose;
	public Control richTextBack;
	public Control richTextForward;
	public Control buttonSearch;
	public Control buttonHome;
	public SettingsMenu settingsMenu;

	private SlideTransition messagePopup;
	

	private Image brokenImage;
	
	/**
	 * Starts hidden with the rest of the rich text parts and is linked both ways with richTextView
	 * in the constructor.
	 */
	private ScrollBar richTextScroll;	
	
	/**
	 * EventHandlers that get every dequeued message, in the order they were added in the
	 * constructor, before run() does its own id checks.
	 */
	private Vector listeners = new Vector();
	
	/**
	 * Set outside this class. When the main grid's page has squares, run() restores the grid
	 * selection from NavigationHistory and then clears this together with squareSwitchPending.
	 */
	public boolean formPending;
	public boolean squareSwitchPending;
	/**
	 * Set whenever the main grid's page switches to rich text or square mode. It stays set until
	 * the page can be opened after a finished paint, so the load is retried in later rounds.
	 */
	public boolean richTextDirty;
	/**
	 * Chooses the reset path over the history restore in run(). It is cleared after one use.
	 */
	public boolean refreshNeeded;
	/**
	 * Reset at the start of each round and set when that round handles an id 8 message. This keeps
	 * run() from posting a second id 8 for the same round.
	 */
	private boolean repaintMessageSeen = false;
	private boolean repaintNeeded;
	/**
	 * Only the last UPDATE_SELECTION_EVENT of a round is kept. Earlier ones in the same drain are
	 * overwritten and never applied.
	 */
	private TaggedValue pendingSquareMessage;
	
	public transient TooltipMenu tooltipController = null;
	private LinkNavigator notifier = null;

	private RepaintManager updateTask = null;
	private MessageHandler2 clickHandler = null;
	/**
	 * Flipped by each shown error message so consecutive errors alternate between two colors.
	 */
	private int errorToggle = 0;
	public PageView richTextView;
	private MessageReceiver receiver;

	/**
	 * Index 0 is the main grid ("microSquares"), 1 is "garage" and 2 is "promoSquares". These
	 * indices are sent in history updates and used as the history state in run(), so a state
	 * outside 0..2 would fail the array access.
	 */
	public GridMenu[] squares = new GridMenu[3];
	/**
	 * Per-grid flags rolled at the end of each round: Was takes Now, and Now takes the page's
	 * squaceml flag. A false-then-true pair marks the one round in which that grid's page turned
	 * into a squaceml page, for example Was=false, Now=true right after a new page arrives.
	 */
	public boolean[] squareWasSelected;
	public boolean[] squareSelectedNow;
	public GameScreen rootPanel;
	public Mailbox messageQueue;
	
	/**
	 * Objects are created in dependency order. The broken image comes before the image loader and
	 * rich text view that receive it, the queue lock comes before GameScreen takes the queue, and
	 * squares[0] comes before the items that copy its cell size or share its overlay.
	 */
	public MainController(VallaliaMidlet midlet, Mailbox messageQueue, VallaliaSender sender, MessageReceiver receiver) {
		this.squareWasSelected = new boolean[] { false, false, false };
		this.squareSelectedNow = new boolean[] { false, false, false };
		this.midlet = midlet;
		this.receiver = receiver;
		this.tooltipController = new TooltipMenu(this);
		this.notifier = LinkNavigator.create(this);
		this.clickHandler = new ActionDispatcher(this, midlet);
		try {
			// If the resource can't be loaded, brokenImage stays null and that null is passed on
			// to ImageLoader.create and setBackgroundImage.
			this.brokenImage = Image.createImage("/" + "brokenImage.png");
		} catch (IOException e) {
		}
		this.skinCache = ImageLoader.create(this, Config.isNokiaS40LowResDevice, this.brokenImage);
		// Insertion order here is the order in which run() passes each message to the handlers.
		this.listeners.addElement(new CommandApplier());
		this.listeners.addElement(new SoftKeyHandler());
		this.listeners.addElement(new ConnectionEventHandler(this.midlet));
		this.listeners.addElement(new FormEventHandler());
		this.listeners.addElement(new PopupMessageHandler());
		
		this.messageQueue = messageQueue;
		// The mailbox gets this controller as its lock object before any other item is handed the
		// queue.
		this.messageQueue.lock = this;
		this.rootPanel = new GameScreen(false, this, this.messageQueue, midlet);

		this.sender = sender;
		
		this.rootPanel.addItem(new BaseScreen(this.rootPanel, "topBar"));
		this.rootPanel.addItem(new BaseScreen(this.rootPanel, "topBar_left"));
		this.rootPanel.addItem(new BaseScreen(this.rootPanel, "topBar_right"));
		this.rootPanel.addItem(new SelectionItem(this.rootPanel, "tabList", this));
		this.rootPanel.addItem(new BaseScreen(this.rootPanel, "tabList_left"));
		this.rootPanel.addItem(new BaseScreen(this.rootPanel, "tabList_right"));
		this.rootPanel.addItem(this.titleBar = new StatusMarqueeField(this.rootPanel, "titleBar"));
		midlet.addListener(this.titleBar);
		this.titleBar.alignment = Graphics.LEFT | Graphics.VCENTER;
		this.rootPanel.addItem(this.buttonContent = new ImageItem(
				this.rootPanel, this, "buttonContent"));
		this.buttonContent.setListener(this);

		this.rootPanel.addItem(this.buttonClose = new Control(
				this.rootPanel, "buttonClose"));
		this.buttonClose.setListener(this);

		this.rootPanel.addItem(this.bottomBar = new BaseScreen(
				this.rootPanel, "bottomBar"));
		this.rootPanel.addItem(new BaseScreen(this.rootPanel, "bottomBar_left"));
		this.rootPanel.addItem(new BaseScreen(this.rootPanel, "bottomBar_right"));
		this.rootPanel.addItem(this.buttonSearch = new Control(
				this.rootPanel, "buttonSearch"));
		this.buttonSearch.setListener(this);
		this.rootPanel.addItem(this.buttonHome = new BlinkingImageItem(
				this.rootPanel, "buttonHome", this));
		this.buttonHome.setListener(this);
		
		this.rootPanel.addItem(this.buttonForward = new Control(
				this.rootPanel, "buttonForward"));
		this.buttonForward.setListener(this);

		this.rootPanel.addItem(this.buttonBack = new Control(
				this.rootPanel, "buttonBack"));
		this.buttonBack.setListener(this);
		this.rootPanel.addItem(this.squares[0] = GridMenu.create(this,
				"microSquares", this.rootPanel.fonts[0], true,
				this.messageQueue, this.skinCache, 0));
		this.rootPanel.addItem(this.squares[1] = GridMenu.create(this,
				"garage", null, false, this.messageQueue,
				this.skinCache, 1));
		this.rootPanel.addItem(this.squares[2] = GridMenu.create(this,
				"promoSquares", this.rootPanel.fonts[0], true,
				this.messageQueue, this.skinCache, 2));
		this.rootPanel.addItem(new BoxItem(this.rootPanel,
				"gridBgFiller", this));
		// the promo grid is aligned with the main grid
		this.squares[2].layout.cellSize = this.squares[0].layout.cellSize;
		// One overlay band is shared by the main and promo grids.
		this.overlayBand = new WidgetBand(this.squares[0],
				this.squares[2]);
		this.squares[0].setOverlay(this.overlayBand);
		this.squares[2].setOverlay(this.overlayBand);
		this.rootPanel.addItem(this.tabContent = new TabBar(
				this.rootPanel, this.squares[0], "tabContent"));
		SelectableItem tooltip = new SelectableItem(this.rootPanel, "tooltip");
		tooltip.setListener(this);
		this.rootPanel.addItem(tooltip);
		tooltip.visible = false;
		this.tooltipController.setPopup(tooltip);
		// The hidden tooltip holds the initial focus of the root panel.
		this.rootPanel.focus = tooltip;
		BaseScreen richTextScrollBG = new BaseScreen(this.rootPanel,
				"richTextScrollBG");
		this.rootPanel.addItem(richTextScrollBG);
		this.richTextScroll = new ScrollBar(this.rootPanel,
				"richTextScroll", richTextScrollBG, 1);
		this.richTextScroll.visible = false;
		this.rootPanel.addItem(this.richTextScroll);
		this.rootPanel.addItem(this.richTextView = new PageView(
				this.rootPanel, "richText"));
		this.richTextView.setController(new Controller(this));
		this.richTextView.addListener(new EventForwarder(this));
		this.richTextView.addImageSource(this.skinCache);
		this.richTextView.setBackgroundImage(this.brokenImage);
		// The scroll bar notifies the view and the view holds the scroll bar, so scrolling works
		// in both directions.
		this.richTextScroll.listeners.addElement(this.richTextView);
		this.richTextView.scrollBar = this.richTextScroll;
		BaseScreen richTextBG = new BaseScreen(this.rootPanel,
				"richTextBG");
		this.rootPanel.addItem(richTextBG);
		this.rootPanel
				.addItem(this.richTextForward = new NavButton(this.rootPanel,
						"richTextForward", this, (byte) 1));
		this.rootPanel.addItem(this.richTextBack = new NavButton(
				this.rootPanel, "richTextBack", this, (byte) 0));
		KeyHandler keyHandler = new KeyHandler(this.richTextView,
				this.richTextBack, this.richTextScroll);
		this.richTextView.addObserver(keyHandler);
		this.rootPanel.addItem(new BaseScreen(this.rootPanel,
				"richTextTablist_right"));
		this.rootPanel.addItem(new BaseScreen(this.rootPanel,
				"richTextTablist_left"));
		this.richTextForward.setListener(this);
		this.richTextBack.setListener(this);
		this.richTextForward.visible = false;
		this.richTextBack.visible = false;
		// The height of the small monospace font, together with the screen size, sets the
		// tooltip's layout mode.
		int size = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_SMALL).getHeight();
		
		BaseScreen richTextTablist = null;
		this.tooltipController.updateLayoutMode(size, this.rootPanel
				.getHeight(), this.rootPanel.getWidth());
		this.rootPanel.addItem(richTextTablist = new BaseScreen(
				this.rootPanel, "richTextTablist"));
		// Every rich text part starts hidden, so the screen opens in square mode until run() shows
		// a page with content.
		richTextTablist.visible = richTextBG.visible = richTextScrollBG.visible = this.richTextScroll.visible = this.richTextView.visible = false;
		this.richTextView.name = "richtext";
		this.settingsMenu = new SettingsMenu(this);
		this.settingsMenu.layout();
		this.settingsMenu.hide();
		this.messagePopup = new SlideTransition(this.rootPanel,
				"messagepopup");
		this.rootPanel.addItem(this.messagePopup);
		this.messagePopup.visible = false;
		// keyboard navigation groups
		NavigationGroup closeGroup = new NavigationGroup(
				1, this.buttonClose.name);
		NavigationGroup bottomGroup = new NavigationGroup(
				1, this.buttonHome.name);
		NavigationGroup tooltipGroup = new NavigationGroup(
				0, this.tooltipController
						.getPopup().name);
		this.tooltipController.actionMenu = tooltipGroup;
		closeGroup.addItem(this.buttonClose);
		closeGroup.addItem(this.buttonContent);
		closeGroup.selected = this.buttonContent;
		bottomGroup.addItem(this.buttonBack);
		bottomGroup.addItem(this.buttonSearch);
		bottomGroup.addItem(this.squares[1]);
		bottomGroup.addItem(this.buttonHome);
		bottomGroup.addItem(this.buttonForward);
		bottomGroup.selected = this.buttonHome;
		NavigationGroup squaresGroup = new NavigationGroup(
				0, this.squares[0].name);
		squaresGroup.addGroup(closeGroup);
		squaresGroup.addItem(this.tabContent);
		squaresGroup.addItem(this.squares[0]);
		squaresGroup.addItem(this.squares[2]);
		squaresGroup.addGroup(bottomGroup);
		NavigationGroup richTextButtons = new NavigationGroup(
				1, this.richTextView.name);
		richTextButtons.addItem(this.richTextBack);
		richTextButtons.addItem(this.richTextForward);
		richTextButtons.selected = this.richTextBack;
		NavigationGroup richTextGroup = new NavigationGroup(
				0, this.richTextView.name);
		richTextGroup.addItem(this.richTextView);
		richTextGroup.addGroup(richTextButtons);
		richTextGroup.selected = this.richTextView;
		richTextGroup.linkChildren();
		richTextButtons.parent = richTextGroup;
		richTextButtons.linkChildren();
		squaresGroup.linkChildren();
		bottomGroup.parent = squaresGroup;
		closeGroup.parent = squaresGroup;
		bottomGroup.linkChildren();
		closeGroup.linkChildren();
	}

	/**
	 * Forwards clicks to the ActionDispatcher. The four listed runtime exceptions are dropped so
	 * that a failing click action does not reach the caller, while any other exception still
	 * propagates.
	 */
	public final void handleMessage(Control source) {
		try {
			this.clickHandler.handleMessage(source);
		} catch (NullPointerException npe) {
			
		} catch (ArithmeticException npe) {
			
		} catch (ArrayIndexOutOfBoundsException npe) {
			
		} catch (StringIndexOutOfBoundsException npe) {
			
		}
	}

	/**
	 * Key events need no handling here.
	 */
	public final void onKeyEvent(int type, int keyCode) {
	}

	/**
	 * The URL helpers hand the request to the LinkNavigator, each through a different entry point.
	 */
	public final void openUrl(String url, String failureMessage, int eventType) {
		this.notifier.open(url, failureMessage, eventType);
	}

	public final void openUrlWithPair(String url, String failureMessage,
			int eventType, String paramName, String paramValue) {
		this.notifier.sendFormPair(url, eventType, paramName, paramValue);
	}

	public final void search(String query, String failureMessage) {
		this.notifier.search(query);
	}

	public final void openUrlFrom(String url, String failureMessage, int eventType,
			String tag) {
		this.notifier.openWithSource(url, eventType, tag);
	}

	/**
	 * Three command keys are matched without regard to case and handled locally. Any other key, or
	 * a null cp, is sent to the sender as a TaggedValue carrying the code and params.
	 */
	public final void handleCommand(int code, RequestParams cp) {
		if (null != cp) {
			if ((VallaliaSender.midletInfoUrl).equalsIgnoreCase(cp
					.getKey())) {
				this.midlet.showAppInfo();
				return;
			}
			if (VallaliaSender.midletVerifyUrl.equalsIgnoreCase(cp
					.getKey())) {
				MessageFactory factory = MessageFactory.getInstance();
				// When the SMS center system property is present, a verification request is sent. Otherwise the
				// midlet is asked for a registration.
				if (null != System.getProperty("wireless.messaging.sms.smsc")) {
					this.sender.inbox.send(factory.getVerificationRequestMessage());
					return;
				}
				TextBase registration = this.midlet
						.requestRegistration();
				// As for midletaltverify: a registration without a number is not sent.
				if (null != registration && null != registration.phoneNumber) {
					this.sender.inbox.send(registration);
				}
				return;
			}
			if (VallaliaSender.midletAltVerifyUrl.equalsIgnoreCase(cp
					.getKey())) {
				TextBase registration = null;
				registration = this.midlet.requestRegistration();
				// A registration with a null phone number is neither sent nor reported. Only a null
				// registration shows the message.
				if (null != registration && null != registration.phoneNumber) {
					this.sender.inbox.send(registration);
				} else if (null == registration) {
					this.rootPanel.showMessage(
							"Unsupported operation", 7000,
							16744192);
				}
				return;
			}
		}
		this.sender.inbox.send(new TaggedValue(code, cp));
		return;
	}

	/**
	 * The toolbar and rich text buttons share their state: back is disabled at the history's end
	 * and forward at its start.
	 */
	public final void refreshButtonStates() {
		this.buttonBack.disabled = this.richTextBack.disabled = NavigationHistory
				.isAtEnd();
		this.buttonForward.disabled = this.richTextForward.disabled = NavigationHistory
				.isAtStart();
	}

	/**
	 * The UI loop. It ends when the midlet stops running or when any Throwable escapes a round.
	 */
	public final void run() {
		try {
			// The repaint task fires every 100 ms, and its first run is also after 100 ms. An
			// existing Timer is reused instead of being replaced.
			this.updateTask = new RepaintManager(this);
			this.updateTask.enabled = false;
			this.tabContent.setListener(this.updateTask);
			this.updateTask.addListener(this.messagePopup);
			this.updateTask.addListener(this.titleBar);
			this.updateTask.interval = 100;
			RepaintManager timed = this.updateTask;
			timed.task = new RepaintTask(timed);
			if (null == timed.timer) {
				timed.timer = new Timer();
			}
			timed.timer.scheduleAtFixedRate(timed.task, timed.interval, timed.interval);
			this.formPending = this.squareSwitchPending = this.richTextDirty = this.refreshNeeded = this.repaintNeeded = false;
			Object message = null;

			// Device configuration and skin requests go out once before the first round.
			this.updateDeviceInfo();
			this.refreshButtonStates();
			while (this.midlet.isRunning()) {
				this.repaintMessageSeen = false;
				RepaintManager task = this.updateTask;
				// poll quickly while something on screen is animating
				boolean fastMode;
				if (null != task.controller && null != task.controller.titleBar && null != task.controller.rootPanel) {
					boolean busy = task.controller.titleBar.scrolling
							|| task.enabled
							|| (null != task.controller.receiver ? task.controller.receiver.isProgressKnown() : false);
					boolean idle = !task.controller.rootPanel.hasListener();
					fastMode = busy || idle;
				} else {
					fastMode = false;
				}
				if (fastMode) {
					message = this.messageQueue
							.receive(50L);
				} else {
					message = this.messageQueue.receive(10000L);
				}
				this.pendingSquareMessage = null;
				int j = 0;
				// The first message comes from the timed receive and the rest from poll() until
				// the queue is empty, so everything queued is handled in this round.
				if (null != message) {
				while (null != message) {
					// Stops in the middle of a drain as soon as the midlet stops running.
					if (!this.midlet.isRunning()) {
						return;
					}
					j = 0;
					while (j < this.listeners.size()) {
						((EventHandler) this.listeners.elementAt(j))
								.handleEvent(this, message);
						j = j + 1;
					}
					// Only TaggedValue messages reach the id checks below. Other objects are seen
					// only by the listeners.
					if (message instanceof TaggedValue) {
						TaggedValue msg = (TaggedValue) message;
						if (msg.id == 8) {
							this.repaintMessageSeen = true;
						}
						// RuntimeExceptions from the screen state are dropped so the id checks
						// below still run for this message.
						try {
							this.rootPanel.state.handleEvent(msg, this.rootPanel);
						} catch (RuntimeException e) {
						}
						
						// The text is trimmed only for the emptiness test. A non-blank value goes
						// to the tab bar unchanged.
						if (VallaliaSender.vallaliaSenderInterruption == msg.id)
						{
		    				String text = (String)msg.value;

		                    if (text.trim().length()>0) {
		                    	tabContent.setMessage(text);		                    	
		                    }
                    
						}
						// The grid in the tooltip popup's userData[0] decides the source tag. When
						// it matches none of the three grids, nothing is opened.
						if(GridMenu.NAV_EVENT == msg.id) {
						Object[] payload = (Object[])tooltipController.getPopup().userData;
						if (((GridMenu)payload[0]).equals(this.squares[0])) {
							openUrlFrom(((String)msg.value), "", VallaliaSender.squaceuiNavigate, "MICROSQUARES");
						}
						else if (((GridMenu)payload[0]).equals(this.squares[1])) {
							openUrlFrom(((String)msg.value), "", VallaliaSender.squaceuiNavigate, "GARAGE");
						}
						else if (((GridMenu)payload[0]).equals(this.squares[2])) {
							openUrlFrom(((String)msg.value), "", VallaliaSender.squaceuiNavigate, "PROMOTION");
						}
						}
						
						// The body text from the properties replaces the message value when it is
						// defined. The property map is cleared after use.
						if (FAILED_SKIN_CODE == msg.id
								&& msg.value instanceof String) {
							PropertyMap resources = PropertyMap
									.getInstance("VallaliaUI");
							String text = (String) msg.value;
							String title = null;
							if (null != resources
									.getProperty("error_003_header")) {
								title = resources
										.getProperty("error_003_header");
							}
							if (null != resources
									.getProperty("error_003_body")) {
								text = resources
										.getProperty("error_003_body");
							}
							this.midlet.showMessage(text);

							resources.clear();
						}
						// Device info is resent after verification only while the root panel has
						// no listener.
						if (MessageReceiver.verificationOkType == msg.id
								&& !(this.rootPanel.hasListener())) {
							this.updateDeviceInfo();
						}
						if (TabBar.TAB_NAV == msg.id) {
							openUrlFrom(((String)msg.value), "", VallaliaSender.squaceuiNavigate, "TABLIST");
						}
						
						// parts[1] always goes to the tab bar. While rich text is visible and
						// parts[1] is non-null, it is also shown as a popup message.
						if (MessageReceiver.serverMessageType == msg.id) {
							String[] parts = (String[]) msg.value;
							this.tabContent.setMessage(parts[1]);
							if (this.richTextView.visible && null != parts[1]) {
								this.rootPanel.showMessage("Message: "+parts[1], 5000, 16744192);
							}
						}
						if (GridMenu.UPDATE_SELECTION_EVENT == msg.id) {
							this.pendingSquareMessage = msg;
						}
						// "HIDE_TOOLTIP" hides every tooltip. "FORCE_SHOW_TOOLTIP_MAIN" shows the
						// main grid tooltip at item 0 and first selects item 0 when nothing is
						// selected. Any other value only dismisses a visible tooltip.
						if (MainController.TOOLTIP_SELECT_CODE == msg.id) {
							if (msg.value.equals("HIDE_TOOLTIP")) {
								this.tooltipController.hideAll();
								this.rootPanel.requestPaint(true);
							} else if (msg.value
									.equals("FORCE_SHOW_TOOLTIP_MAIN")) {
								if (this.squares[0].getSelectedIndex() < 0) {
									this.squares[0].setSelectedIndex(0);
								}
								this.tooltipController.show(
										this.squares[0], 0,
										false);
							} else if (this.tooltipController
									.getPopup().visible) {
								this.tooltipController.getPopup()
										.setFocusBounds(null);
								this.tooltipController.dismiss();
								this.rootPanel.requestPaint(true);
							}
						}
						if (1 == msg.id) {
							// errorToggle ^= 1 flips between 0 and 1, so the first error shown
							// uses colors[1], the next colors[0], and so on. IndexedIOException values
							// with flags 2 are not shown at all.
							int[] colors = new int[] { 16744576,
									10522768 };
							if (msg.value instanceof IndexedIOException) {
								final IndexedIOException st = (IndexedIOException) msg.value;
								if (st.flags != 2) {
									this.rootPanel
											.showMessage(
													"Serious error:"
															+ st
																	.getClass().getName()
															+ " message:"
															+ st.getMessage(),
													7500,
													colors[this.errorToggle ^= 1]);
								}
							} else if (msg.value instanceof EOFException) {
								this.rootPanel.showMessage(
										"Connection problem. Check phone settings", 5000,
										16711680);
							} else if (msg.value instanceof IOException) {
								// Both texts fall back to built-in English when the properties
								// lack them. The retry text is added only while the root panel has
								// a listener.
								PropertyMap resources = PropertyMap
										.getInstance("VallaliaUI");
								String text = "Inadequate connection";
								String retryText = "Please wait / retry";
								if (null != resources
										.getProperty("poor_connection1")) {
									text = resources
											.getProperty("poor_connection1");
								}
								if (null != resources
										.getProperty("poor_connection2")) {
									retryText = resources
											.getProperty("poor_connection2");
								}
								this.rootPanel.showMessage(text,
										5000, 16744192);
								if(this.rootPanel.hasListener()) this.rootPanel.showMessage(retryText,
										5000, 16744192);

								resources.clear();
							} else {
								// Any other value is cast to Throwable. A non-Throwable value
								// throws ClassCastException, which leaves the loop through the
								// outer catch.
								final Throwable t = (Throwable) msg.value;

								this.rootPanel
										.showMessage(
												"Other error:"
														+ t.getClass().getName()
														+ " message:"
														+ t.getMessage(),
												7500,
												colors[this.errorToggle ^= 1]);
							}
						}
						if (MainController.MISSING_IMAGE_CODE == msg.id
								&& !this.errorMessages
										.contains(msg.value)) {
							this.errorMessages.addElement(msg.value);
						}
						// The message is passed on to the sender unchanged.
						if (VallaliaSender.squaceuiForward == msg.id) {
							this.sender.inbox.send(msg);

						}
					}
					message = this.messageQueue.poll();
				}
				}
				// apply the last square selection of this round
				if (null != this.pendingSquareMessage && this.pendingSquareMessage.value instanceof GridMenu) {
					GridMenu s = null;
					s = (GridMenu) this.pendingSquareMessage.value;
					int p = 0;
					p = s.getSelectedIndex();
					int squareIndex = 0;
					// Grids are matched with equals. A GridMenu that is none of the three is
					// handled as index 0.
					if (s.equals(this.squares[1])) {
						squareIndex = 1;
					} else if (s.equals(this.squares[2])) {
						squareIndex = 2;
					}
					if (0 == squareIndex) {
						this.squares[1].setSelection(-1, true);
						this.squares[2].setSelection(-1, true);
					} else if (1 == squareIndex) {
						this.squares[0].setSelection(-1, true);
						this.squares[2].setSelection(-1, true);
					} else if (2 == squareIndex) {
						this.squares[0].setSelection(-1, true);
						this.squares[1].setSelection(-1, true);
					}
					s.setFocusBounds(null);
					// The third show argument is true only for grids 1 and 2 on a screen without a
					// pointer. When nothing is selected, index 0 is chosen and is what the history
					// message reports.
					if (0 <= p) {
						this.tooltipController.show(s, p,
								!s.equals(this.squares[0])
										&& !this.rootPanel.hasPointer);
					} else {
						s.setSelectedIndex(0);
					}
					int n = -1;
					int[] tabState = null;
					// The tab position and tab state go into the history only for the main grid.
					// Otherwise they stay -1 and null.
					if (0 == squareIndex && null != this.tabContent) {
						n = this.tabContent.getFirstVisible();
						tabState = this.tabContent.getHistory();
					}
					// selected index, square number, tab and tab state for the history
					Object[] os = new Object[] {
							new Integer(s.getSelectedIndex()),
							new Integer(squareIndex), new Integer(n), tabState };
					this.sender.inbox
							.send(new TaggedValue(
									VallaliaSender.updateHistorySelectedindex,
									os));
				}
				j = 0;
				while (j < this.listeners.size()) {
					this.listeners.elementAt(j);
					j = j + 1;
				}
				final MainController controller = this;
				// The rest of the round brings the screen in line with the page loaded in the main
				// grid.
				Page items = controller.squares[0].items;
				if (null != items) {
					if (items.title != null) {
						// The title is rebuilt only when it differs from the page title. It keeps
						// the font's face and size but turns bold, has its newlines stripped, and
						// restarts its scroll.
						if (controller.titleBar.text == null
								|| false == (controller.titleBar.text
									.equals(items.title))) {
							controller.titleBar.alignment = Graphics.LEFT | Graphics.VCENTER;
							if (null != controller.titleBar.font) {
								int size = controller.titleBar.font
										.getSize();
								int face = controller.titleBar.font
										.getFace();
								controller.titleBar.font = Font
										.getFont(face, Font.STYLE_BOLD,
												size);
							}
							controller.titleBar.text = items.title;
							if (controller.titleBar.text != null) {
								controller.titleBar.text = StringUtils.stripNewlines(
										controller.titleBar.text);
							}
							controller.titleBar.resetScroll();
							controller.rootPanel.repaint();
						}
					}
					// Runs only in the round in which the main grid's page turned squaceml, so the
					// form, rich text or square layout is applied once per new page.
					if ((controller.squareWasSelected[0] == false) && controller.squareSelectedNow[0]) {
					controller.titleBar.status = 0;
					String iconUrl = null;
					iconUrl = items.iconSrc;
					// A relative icon URL is resolved against the grid's resource path. A null or
					// empty value is set on the button as is.
					if (null != iconUrl && iconUrl.length() > 0) {
						iconUrl = StringUtils
								.resolveUrl(
										controller.squares[0].resourcePath,
										iconUrl);
					}
					controller.buttonContent.imageUrl = iconUrl;
					controller.squares[0].loadBackground = true;

					// A page with form content is parsed into a FormBuilder and shown as a form.
					// formContent is nulled afterward, whether or not parsing failed, so the form
					// is not built a second time.
					if (items.formContent != null) {
						if (items.content != null) {
							controller.rootPanel.setItemVisible("richtext",
									true);
							controller.rootPanel.setItemVisible("squaremode",
									false);

						} else {
							controller.rootPanel.setItemVisible("richtext",
									false);
							controller.rootPanel.setItemVisible("squaremode", true);

						}
						String action = items.formAction;
						String resourcePath = controller.squares[0].resourcePath;
						if ((null != action)
								&& (null != resourcePath)) {
							action = StringUtils
									.resolveUrl(resourcePath, action);
						}


						FormBuilder form = new FormBuilder(
								controller.midlet, action, items.formMethod);
						boolean shown = true;
						try {
							XmlParser.parse(form, items.formContent);
						} catch (Exception e1) {
							controller.rootPanel.showMessage(
									"Could not display form.",
									5000, -33024);
							shown = false;
						}
						if (shown) {
							controller.midlet.showForm(form);
						}
						items.formContent = null;
					} else if (items.content != null) {

						controller.rootPanel.setItemVisible("richtext", true);
						controller.rootPanel.setItemVisible("squaremode",
								false);
						controller.buttonClose.visible = false;
						controller.tabContent.visible = false;
						controller.tooltipController
								.hideAll();
						controller.rootPanel.requestPaint(true);
						controller.rootPanel.relayout(null, true);
						controller.rootPanel.requestPaint(false);
						controller.richTextDirty = true;
						controller.richTextView
								.setFocusBounds(null);
					} else {
						controller.rootPanel.setItemVisible(
								"squaremode", true);
						controller.buttonClose.visible = true;
						controller.tabContent.visible = true;
						controller.rootPanel.setItemVisible("richtext",
								false);
						if (!(controller.squares[0].items.enabled)) {
							Paginator.paginate(
									controller.squares[0].items,
									controller.squares[0]);
						}
						controller.tooltipController
								.hideAll();
						controller.rootPanel.requestPaint(true);
						if (null != controller.pendingSquareMessage) {
							GridMenu s = null;
							s = (GridMenu) controller.pendingSquareMessage.value;
							int p = 0;
							p = s.getSelectedIndex();
							controller.tooltipController
									.show(
											s,
											p,
											!s
											.equals(controller.squares[0])
											&& !controller.rootPanel
													.hasPointer);
						}
						controller.richTextDirty = true;

						controller.pageHtml = "<html><head><title>Test</title></head><body> </body></html>";
						controller.rootPanel.requestPaint(false);
					}
					}
					if (controller.squareSelectedNow[0] == false) { controller.rootPanel.requestPaint(false); }
					// Restores the grid state from NavigationHistory once the main page has
					// squares, or resets it when refreshNeeded is set. The history state selects
					// which of the three grids gets the saved scroll position.
					if ((true == controller.formPending)
							&& false == (null == items.squares)) {
						int scrollPosition = NavigationHistory
								.getCurrentScrollPosition();
						int state = NavigationHistory
								.getCurrentState();
						int resultCode = NavigationHistory
								.getCurrentResultCode();
						int[] resultData = NavigationHistory
								.getCurrentResultData();
						if (controller.refreshNeeded) {
							controller.squares[0].setIndex(
									controller.rootPanel.hasPointer ? -2
											: 0);
							controller.squares[1].setSelection(-1,
									true);
							controller.squares[2].setSelection(-1,
									true);
							if (controller.tooltipController.getPopup().visible) {
								controller.tooltipController
										.hideAll();
							}
							controller.rootPanel.requestPaint(true);
							controller.squares[0]
									.setFocusBounds(null);
							controller.refreshNeeded = false;
						} else {
							controller.squares[state].setSelection(scrollPosition, false);
							if (controller.squareSwitchPending) {
								controller.tooltipController
										.show(
												controller.squares[state],
												scrollPosition,
												(0 != state)
														&& !controller.rootPanel
																.hasPointer);
							}
							// Tab state is restored only for the main grid and only when the
							// result code is positive.
							if (0 == state && resultCode > 0) {
								controller.tabContent.setState(resultCode,
										resultData);
							}
							controller.squares[state].setFocusBounds(null);
						}
						controller.formPending = false;
						controller.squareSwitchPending = false;
					}
					// Page content is wrapped in a full document. Without content, the document
					// set earlier in this round, if any, is kept.
					if (controller.richTextDirty && items.content != null) {
						controller.pageHtml = "<html><head><title>Test</title></head><body>"
								+ items.content
								+ "</body></html>";
					}
					if (controller.richTextDirty) {
						// the page is loaded only once the last paint has finished
						if (null != controller.pageHtml
								&& controller.rootPanel.pendingPaint == controller.rootPanel.paintState) {
							try {
								controller.richTextView.openPage("<INTERNAL>");
							} catch (ParseException firstError) {
								controller.pageHtml = "<html><head><title>Test</title></head><body>error in page:"
										+ firstError.getMessage() + "</body></html>";
								try {
									controller.richTextView.openPage("<INTERNAL>");
								} catch (ParseException secondError) {
								}
							}
							if (controller.richTextView.visible) {
								controller.rootPanel.pushItem(
										controller.richTextView,
										null);
							}

							controller.richTextDirty = false;
							controller.pageHtml = null;
						}
						controller.rootPanel.requestPaint(true);
						// Posting id 8 to our own queue makes the next round wake at once and
						// retry a page load that was put off. repaintMessageSeen is set when this
						// round already handled an id 8, so at most one such message is added per
						// round.
						if (false == controller.repaintMessageSeen) {
							controller.messageQueue
									.send(new TaggedValue(8,
											null));
						}
					}
				}
				// The garage grid is paginated only in the round its page turns squaceml, and only
				// when the page is not yet enabled.
				Page garageItems = controller.squares[1].items;
				if (null != garageItems && false == controller.squareWasSelected[1]
						&& controller.squareSelectedNow[1]) {
					if (false == garageItems.enabled) {
						Paginator.paginate(controller.squares[1].items, controller.squares[1]);
					}
				}
				RepaintManager updater = this.updateTask;
				boolean needUpdate = false;
				// -2 means there is no receiver. In that case a repaint is requested only while
				// the updater is enabled or the tab bar has history. Any other progress value
				// always requests one.
				updater.controller.rootPanel.progress = updater.controller.getProgress(100);
				boolean hasHistory = updater.controller.tabContent.getHistory() != null;
				if (updater.controller.rootPanel.progress == -2) {
					if (updater.enabled || hasHistory) {
						updater.controller.rootPanel.requestPaint(false);
						needUpdate = true;
					}
				} else {
					updater.controller.rootPanel.requestPaint(false);
					needUpdate = true;
				}
				// updater.enabled follows whether the tab bar has history, and it feeds the fast
				// polling test in the next round.
				updater.enabled = hasHistory;
				if (hasHistory != updater.enabled) {
					updater.controller.rootPanel.requestPaint(false);
				}
				if (!needUpdate && null != updater.controller.titleBar && updater.controller.titleBar.scrolling) {
					updater.controller.rootPanel.requestPaint(false);
				}
				// Rolls the per-grid flags for the next round. A grid whose page is null reads as
				// not selected.
				for (int i = 0; i < this.squareWasSelected.length; i++) {
					this.squareWasSelected[i] = this.squareSelectedNow[i];
					this.squareSelectedNow[i] = false;
					Page content = this.squares[i].items;
					if (content != null) {
						this.squareSelectedNow[i] = content.squaceml;
					}
				}
				this.repaintNeeded = false;
				boolean wasRepaintNeeded = this.repaintNeeded;
				boolean painted;
				GameScreen screen = this.rootPanel;
				// Paint counters wrap modulo 8, for example 7 + 1 & 7 gives 0. A repaint starts
				// when the screen is not dirty and either a repaint was requested or a pointer is
				// present. dirty then stays set until paintState reaches pendingPaint, the same
				// test that gates page loading above.
				if (!screen.dirty) {
					if (!screen.repaintRequested && !screen.hasPointer) {
						painted = false;
					} else {
						// paint counters wrap around modulo 8
						if (screen.repaintRequested) {
							screen.repaintRequested = false;
							screen.pendingPaint = screen.pendingPaint + 1 & 7;
						}
						screen.repaintCount = screen.lastPaint + 1 & 7;
						screen.repaint();
						screen.dirty = true;
						painted = true;
					}
				} else {
					if (screen.pendingPaint == screen.paintState) {
						screen.dirty = false;
					}
					painted = false;
				}
				this.repaintNeeded = wasRepaintNeeded | painted;
			}
		} catch (Throwable error) {
			// A failed round is reported on screen and run() returns. The loop is not restarted
			// here.
			this.rootPanel.showMessage(
					"VallaliaUI Error:"
							+ error.getClass().getName() + ":"
							+ error.getMessage(), 5000,
					16711680);

		}
	}

	/**
	 * Sends the configuration message first and the skin message second. The key table is
	 * requested only when the screen state has no key map yet.
	 */
	private void updateDeviceInfo() {
		MessageFactory factory = MessageFactory.getInstance();
		ParameterizedElement info = factory.getSkinMessage();
		BaseRecord device = factory.getConfigurationMessage();
		device.setDisplayHeight(this.rootPanel.getWidth());
		device.setDisplayWidth(this.rootPanel.getHeight());
		// fonts[0] to fonts[2] are reported as the small, medium and large font heights.
		device.setFontSmall(this.rootPanel.fonts[0].getHeight());
		device.setFontMedium(this.rootPanel.fonts[1].getHeight());
		device.setFontLarge(this.rootPanel.fonts[2].getHeight());
		device.setPlatform(this.midlet.getPlatform());
		// A fixed device string is reported only when the platform is "j2me" and the FIRE game action
		// maps to key code -5.
		if ("j2me".equalsIgnoreCase(device.getPlatform())
				&& -5 == this.rootPanel.getKeyCode(Canvas.FIRE)) {
			device.setPlatform("SEC-SGHS17/UNKNOWN");
		}
		device.setLocale(this.midlet.getLocale());
		device.setKeytableRequested(null == this.rootPanel.state.keyMap);
		this.sender.inbox.send(device);
		this.sender.inbox.send(info);
	}

	public final void setBackgroundImage(Image value) {
		this.backgroundImage = value;
	}

	public final Image getBackgroundImage() {
		return this.backgroundImage;
	}

	public final ImageLoader getSkinCache() {
		return this.skinCache;
	}

	public final void setLoadedIconUrl(String url) {
		this.loadedIconUrl = url;
	}

	public final String getLoadedIconUrl() {
		return this.loadedIconUrl;
	}

	/**
	 * Returns -2 when there is no receiver, the same value run() tests for on rootPanel.progress.
	 */
	public final int getProgress(int scale) {
		// Asks the receiver for progress on the given scale, for example 100 as run() uses.
		int result = -2;
		if (null != this.receiver) {
			result = this.receiver.computeProgress(scale);
		}
		return result;
	}

	/**
	 * The tab bar reset applies only to index 0. The title scroll and settings menu are reset for
	 * every index, but a background is reset only when the index is 0 to 2.
	 */
	public final void refreshPanel(int index) {
		if (0 == index) {
			this.tabContent.reset();
		}
		this.titleBar.resetScroll();
		this.settingsMenu.hide();
		if (0 <= index && index < this.squares.length) {
			this.squares[index].resetBackground();
		}
	}

	/**
	 * Sends the factory's logout message to the sender.
	 */
	public final void showStartup() {
		MessageFactory factory = MessageFactory.getInstance();
		this.sender.inbox.send(factory.getLogoutMessage());
	}

	/**
	 * Unlinks the best matching HTTP cache entry for the URL. Nothing happens when there is none.
	 */
	public static void launchLink(String url) {
		HttpCacheEntry entry = HttpCacheEntry
				.findBest(url, true);
		if (null != entry) {
			entry.unlink();
		}
	}

	public final SlideTransition getMessagePopup() {
		return this.messagePopup;
	}

	public final String getPageHtml() {
		return this.pageHtml;
	}

	public final LinkNavigator getNotifier() {
		return notifier;
	}
	
}
