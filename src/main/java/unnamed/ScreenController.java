package unnamed;

import com.vallalia.client.app.VallaliaMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * Controls what "screen" is visibly showing.
 *
 */
public final class ScreenController {	
	
	/**
	 * Shared by every alert this class shows, so a listener can tell Continue apart by reference.
	 */
	public static Command continueCommand = new Command("Continue", Command.OK, 1);
	/**
	 * Set in showDisplayable().
	 */
	private static Displayable currentDisplayable = null;
	
	///////////////////////////////////////////////////////////////////////
	
	/** An Alert overlays the main screen. */
	private Alert alert = null;
	/** The upgrade prompt. */
	private UpgradePrompt upgradeScreen;
	/** Login form holder. */
	private FormHolder loginScreen = null;
	/** Used to collect phone number for sending an SMS to the server */
	private FormHolder smsScreen = null;
	/** User manually enters six-digit code */
	private ManualRegistrationScreen2 manualScreen = null;
	/** Form shown when #showFormScreen is set. */
	private ManualRegistrationScreen formScreen = null;
	
	/** Set to true if you want to view #upgradeScreen. */
	private boolean showUpgradeScreen = false;
	/** Set to true if you want to view #loginScreen. */
	private boolean showLoginScreen = false;
	/** Set to true if you want to view #smsScreen. */
	private boolean showSmsScreen = false;
	/** Set to true if you want to view #manualScreen */
	private boolean showManualScreen = false;
	/** Set to true if you want to view #formScreen */
	private boolean showFormScreen = false;
	
	/**
	 * Set to true once the splash screen has been shown.
	 */
	public boolean splashShowing = false;
	/** Needed to provide a MIDlet reference for display operations. */
	private VallaliaMidlet midlet;
	
	///////////////////////////////////////////////////////////////////////
	
	/** Not used. */
	private ScreenController() {
	
	}
	
	/** Creates a new object. */
	public ScreenController(VallaliaMidlet midlet) {
		this.midlet = midlet;
	}
	
	/**
	 * Set to true if you want to view #upgradeScreen, then call refreshDisplay().
	 */
	public final void setShowUpgradeScreen(boolean showUpgradeScreen) {
		this.showUpgradeScreen = showUpgradeScreen;
	}
	
	/**
	 * Set to true if you want to view #loginScreen, then call refreshDisplay().
	 */
	public final void setShowLoginScreen(boolean showLoginScreen) {
		this.showLoginScreen = showLoginScreen;
	}
	
	/**
	 * Set to true if you want to view #smsScreen, then call refreshDisplay().
	 */
	public final void setShowSmsScreen(boolean showSmsScreen) {
		this.showSmsScreen = showSmsScreen;
	}
	
	/**
	 * Figures out which screen to show and sets it in the MIDlet's 
	 * Display, overriding the current screen.
	 */
	public final void refreshDisplay() {
		// An alert outranks every show flag and is laid over the UI's current screen. Each refresh
		// shows it again until setAlert(null) clears it.
		if (null != alert) {
			alert.setCommandListener(midlet);
			Display.getDisplay(midlet).setCurrent(alert, midlet.userInterface.rootPanel);
		} else if (showUpgradeScreen) {
			// Flags are checked in this fixed order: upgrade, SMS, manual, login, form. When several
			// are true, the earliest one wins.
			showDisplayable(upgradeScreen.form, null);
		} else if (showSmsScreen) {
			showDisplayable(((PhoneVerificationForm)smsScreen).form, 
					((PhoneVerificationForm)smsScreen).messageItem);
		} else if (showManualScreen) {
			showDisplayable(manualScreen.form, manualScreen.codeItem);
		} else if (showLoginScreen) {
			showDisplayable(loginScreen.getForm(), loginScreen.getItem());
		} else if (showFormScreen) {
			showDisplayable(formScreen.form, formScreen.statusItem);
		} else if (!showDisplayable(midlet.userInterface.rootPanel, null)) {
			if (null != midlet.userInterface.rootPanel) {
				if (midlet.userInterface.rootPanel.equals(currentDisplayable)) {
					Display.getDisplay(midlet).setCurrent(midlet.userInterface.rootPanel);
					midlet.userInterface.rootPanel.setFullScreenMode(true);
				}
			}
		} else {
			midlet.userInterface.rootPanel.setFullScreenMode(true);
		}
	}
	
	/**
	 * Shows the displayable and focuses the item, if one is given.
	 * 
	 * @return True if the displayable was actually changed, false otherwise.
	 */
	public final boolean showDisplayable(Displayable displayable, Item focus) {
		boolean hasChanged = false;		
		// Compares by reference. Passing the displayable already recorded does nothing, not even
		// focus, and returns false.
		if (currentDisplayable != displayable) {
			Display.getDisplay(midlet).setCurrent(displayable);
			// Short pause between the two setCurrent() calls.
			try {
				Thread.sleep(50);
			} catch (InterruptedException e1) {}
			
			// Issued again after the pause unless the Display already shows it (setting it again
			// would hide it anew: a Form then loses its focus). If the Display still reports
			// another displayable, the connection thread below keeps retrying.
			if (!displayable.equals(Display.getDisplay(midlet).getCurrent()))
				Display.getDisplay(midlet).setCurrent(displayable);
			
			// If another displayable still holds the screen, let the connection
			// thread keep retrying.
			if (null != Display.getDisplay(midlet).getCurrent()) {
				if (!Display.getDisplay(midlet).getCurrent().equals(displayable)) {
					// Hands the target to the connection thread with 15 retries and wakes it.
					SmsSenderThread connThread = midlet.getConnection();
					connThread.displayable = displayable;
					connThread.displayRetries = 15;		
					connThread.wakeUp();
				}
			}
			
			if (focus != null) 
				Display.getDisplay(midlet).setCurrentItem(focus);
			// Recorded even when the Display has not switched yet. A repeat call with the same
			// displayable is then a no-op while the thread retries.
			currentDisplayable = displayable;
			hasChanged = true;
		}
		return hasChanged;
	}
	
	/**
	 * Whips up a simple screen that acts as a "splash screen", then switches to another 
	 * screen if one is supplied.
	 */
	public final void showSplash(Displayable newScreen) {
		// Blocks the calling thread for half a second. With a null newScreen the splash stays up.
		splashShowing = true;
		Display.getDisplay(midlet).setCurrent(new SplashScreen());
		try {
			Thread.sleep(500L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (null != newScreen) {
			Display.getDisplay(midlet).setCurrent(newScreen);
		}
	}
	
	/**
	 * Gets the last Displayable set in showDisplayable().
	 */
	public static Displayable getCurrentDisplayable() {
		return currentDisplayable;
	}

	/** 
	 * Shows the specified message in an Alert. 
	 */
	public final void showAlert(String title, String message, Integer timeout, Command continueCommand) {
		// Replaces any earlier alert. A null timeout keeps the alert up until it is dismissed.
		this.alert = new Alert(title, message, null, AlertType.ERROR);
		alert.addCommand(continueCommand);
		if (null == timeout)
			alert.setTimeout(Alert.FOREVER);
		else
			alert.setTimeout(timeout);
	
		refreshDisplay();
	}
	
	/** Retrieves and shows MIDlet properties. */
	public final void showAppInfo() {
		StringBuffer buff = new StringBuffer(512);
		
		buff.append("MIDlet name: ");
		buff.append(midlet.getAppProperty("MIDlet-Name"));
		buff.append(" \nVersion: ");
		buff.append(midlet.getAppProperty("MIDlet-Version"));
		buff.append(" \nSupplier: ");
		buff.append(midlet.getAppProperty("MIDlet-Vendor"));
		buff.append(" \nSession data counter: ");
		// Shown in whole kilobytes, truncated: for example 5000 bytes gives 4 kb.
		buff.append((int) midlet.getByteCount() / 1024);
		buff.append(" kb");			
		
		// 8000 ms, so the info alert closes itself after eight seconds.
		showAlert("MIDlet info", buff.toString(), new Integer(8000), continueCommand);
	}

	/** Shows the incoming SMS text in an Alert, closing the SMS form if it is shown. */
	public final void onSmsReceived(String body) {
		if (showSmsScreen) {
			// The flag is cleared and the display refreshed before the form is emptied, so the
			// form is no longer requested when its items go.
			showSmsScreen = false;
			refreshDisplay();
			if (null != smsScreen) {
				if (null != ((PhoneVerificationForm)smsScreen).form) {
					((PhoneVerificationForm)smsScreen).form.deleteAll();
				}
			}
			smsScreen = null;
		}
		
		showAlert("SMS received from server", body, null, ScreenController.continueCommand);
	}

	/** Displays a form for entering the user's phone number. */
	public final void showSmsForm(String serviceNumber, String messageText, boolean mandatory) {				
		smsScreen = new PhoneVerificationForm(midlet, mandatory);
		((PhoneVerificationForm)smsScreen).mandatory = mandatory;
		((PhoneVerificationForm)smsScreen).phoneNumber = serviceNumber;
		((PhoneVerificationForm)smsScreen).messageText = messageText;
		showSmsScreen = true;
		
		refreshDisplay();
	}
	
	/** Updates the connection thread and shows the verification result. */
	public final void onVerificationResult(int result, String message) {
		SmsSenderThread connThread = midlet.getConnection();
		// Captured before smsStage changes below.
		boolean wasSending = connThread.smsStage > 0;
		connThread = midlet.getConnection();
		// A result of 0 while smsStage is above zero steps the stage down and schedules another
		// try. Any other result resets the thread.
		if (0 == result) {
			if (0 < connThread.smsStage) {
				connThread.smsStage--;				
				connThread.scheduleDelayed();
			} else {
				connThread.reset();
			}
		} else {
			connThread.reset();
		}
		// Negative means failure, 0 means retry or postponed, positive means success. Every
		// outcome except a retry drops the SMS form.
		if (-1 >= result) {
			showSmsScreen = false;
			smsScreen = null;
			showAlert("Verification Failed", "Message:\n" + message, 
					null, ScreenController.continueCommand);
		} else if (0 == result) {
			if (wasSending) {
				// Needs smsScreen non-null while sending. Item 1 shows the count, e.g.
				// "Retrying...(2)".
				PhoneVerificationForm phoneScreen = (PhoneVerificationForm)smsScreen;
				phoneScreen.attempts++;
				phoneScreen.form.get(1).setLabel(
						"Retrying...(" + phoneScreen.attempts + ")");
			} else {
				showSmsScreen = false;
				smsScreen = null;
				showAlert("Verification postponed", 
						"Request timed out.\nMessage:\n" + message, null, continueCommand);
			}
		} else {
			showSmsScreen = false;
			smsScreen = null;
			showAlert("Verification Successful", "Message:\n" + message, 
					null, ScreenController.continueCommand);
		}
	}
	
	/** Intermediate feedback on the status of the verification SMS. */
	public final void updateConnectingStatus() {
		PhoneVerificationForm phoneForm = (PhoneVerificationForm)smsScreen;
		if (null != phoneForm) {
			if (null != phoneForm.form) {
				((StringItem)phoneForm.form.get(0)).setText(
						"Connecting to Server to confirm verification.");
				// Replaces item 1 with a running indefinite gauge. Item 0 must be a StringItem.
				Gauge progress = new Gauge("Checking verification status", 
						false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
				phoneForm.form.set(1, progress);
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	
	public final void setAlert(Alert alert) {
		this.alert = alert;
	}

	public final void setUpgradeScreen(UpgradePrompt upgradeScreen) {
		this.upgradeScreen = upgradeScreen;
	}
	public final UpgradePrompt getUpgradeScreen() {
		return upgradeScreen;
	}

	public final void setLoginScreen(FormHolder loginScreen) {
		this.loginScreen = loginScreen;
	}
	public final FormHolder getLoginScreen() {
		return loginScreen;
	}
	public final void setSmsScreen(FormHolder smsScreen) {
		this.smsScreen = smsScreen;
	}
	public final PhoneVerificationForm getSmsScreen() {
		return (PhoneVerificationForm) smsScreen;
	}

	public final void setShowManualScreen(boolean showManualScreen) {
		this.showManualScreen = showManualScreen;
	}
	public final void setManualScreen(ManualRegistrationScreen2 manualScreen) {
		this.manualScreen = manualScreen;
	}
	public final ManualRegistrationScreen2 getManualScreen() {
		return manualScreen;
	}

	public final void setShowFormScreen(boolean showFormScreen) {
		this.showFormScreen = showFormScreen;
	}
	public final boolean isShowFormScreen() {
		return showFormScreen;
	}
	public final void setFormScreen(ManualRegistrationScreen formScreen) {
		this.formScreen = formScreen;
	}
	public final ManualRegistrationScreen getFormScreen() {
		return formScreen;
	}
}
