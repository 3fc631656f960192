package com.vallalia.client.app;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AbstractBodyMessage;
import unnamed.AbstractMessage;
import unnamed.AbstractMessageItem;
import unnamed.Message2;
import unnamed.ByteConsumer;
import unnamed.ManualRegistrationScreen2;
import unnamed.Config;
import unnamed.CredentialStore;
import unnamed.DeviceProfile;
import unnamed.DialogCommands;
import unnamed.FormHolder;
import unnamed.Mailbox;
import unnamed.MainController;
import unnamed.ManualRegistrationScreen;
import unnamed.MessageFactory;
import unnamed.MessageReceiver;
import unnamed.PhoneVerificationForm;
import unnamed.PropertyMap;
import unnamed.ScreenController;
import unnamed.SearchForm;
import unnamed.ServiceClient;
import unnamed.SmsSenderThread;
import unnamed.VallaliaSender;
import unnamed.TaggedValue;
import unnamed.TextBase;
import unnamed.UpgradePrompt;
import unnamed.UserAgentChecks;

/**
 * The main application class of the Vallalia client. 
 * It initializes and connects all modules of the client and contains threads for
 * sending and receiving messages and updating the UI.
 */
public class VallaliaMidlet extends MIDlet implements ByteConsumer, CommandListener, ItemCommandListener {

    /**
     * The main UI module.
     */
    public MainController userInterface;

    /** Our message receiver. */
    private MessageReceiver receiver;

    /** Our message sender. */
    private VallaliaSender sender;

    /** 
     * Flag that indicates that the MIDlet has started.
     * We need this to prevent possible subsequent calls to startApp from
     * calling the same init steps, especially starting the
     * same threads multiple times.
     */
    private boolean started = false;

    /** Flag that indicates that this MIDlet is running. */
    private boolean running = true;

    /** Monitor used while waiting for reading to begin. */
    private Object lock = new Object();

    /** Message channel for UI messages. */
    private Mailbox uiGroup = new Mailbox("UI");

    /** Message channel for all Receiver messages. */
    private Mailbox recvGroup = new Mailbox("Recv");

    /** Message channel for Sender messages. */
    private Mailbox senderGroup = new Mailbox("Sender");

    /** Thread for the main UI class. */
    private Thread uiThread;

    /** Thread for the Receiver. */
    private Thread receiverThread;

    /** Thread for the Sender. */
    private Thread senderThread;

    /** Number of bytes transferred so far. */
    private long byteCount = 0;

    /**
     * Reference to the sender connection.
     */
    private SmsSenderThread connection;

    /**
     * Provides common display methods which update the UI for certain conditions.
     */
    private ScreenController display;

    /** The name of the service this client should connect to. */
    private String service;

    /** Platform name of the device. */
    private String platform;

    /** Flag that indicates if the ServiceClient is currently reading
     * from the input stream. */
    private boolean reading = false;

    /** Temporary store for user input from GUI dialogs. */
    private String userInput = null;

    /** Flag to hold confirmation state. */
    private boolean confirmed = false;

    /**
     * Phone number entered by the user for registration.
     */
    private String phoneNumber = null;

    /**
     * Creates a new Vallalia MIDlet.
     */
    public VallaliaMidlet() {
        platform = System.getProperty("microedition.platform");

        // Read deployment descriptor:
        
        // load specified service name 
        service = getAppProperty("service");

        // Create the SMS connection:
        connection = new SmsSenderThread(this);        
        connection.setServiceUrl(service);
                
        // load device spec list:
        InputStream inDeviceList = getClass().getResourceAsStream("/devicelists.properties");
        DeviceProfile deviceChecker = new DeviceProfile(inDeviceList);

        // get the values to check for:
        String snapshotEncodings = System.getProperty("video.snapshot.encodings");
        String locale = System.getProperty("microedition.locale");
        if(null != locale) {
            PropertyMap.normalizeName(locale);
        }

        // Create components:
        display = new ScreenController(this);
        // pass UI and sender group
        receiver = new MessageReceiver(this, uiGroup, senderGroup);
        // pass receiver and UI group
        sender = new VallaliaSender(this, senderGroup, receiver, uiGroup);

        // Populate config object with device patterns:        
        String series40Devices = deviceChecker.getNokiaSeries40Device();
        String lowMemHiRes = deviceChecker.getLowMemHiResDevice();
        String s40LowResDevices = deviceChecker.getNokiaS40LowResDevice();
        String jp5Device = deviceChecker.getSonyEricssonJp5Device();
        String s40FifthEditionDevices = deviceChecker.getNokiaS405ThedDevice();

        // pass matches to device config:
        Config.isNokiaS405ThedDevice = UserAgentChecks.matchesUserAgent(s40FifthEditionDevices, platform);
        Config.isNokiaS40LowResDevice = UserAgentChecks.matchesDevice(s40LowResDevices, platform);
        Config.isLowMemHiResDevice = UserAgentChecks.containsProductNameChecked(lowMemHiRes, platform);
        Config.isNokiaSeries40Device = UserAgentChecks.containsProductName(series40Devices, platform);
        Config.supportsJpegSnapshot = UserAgentChecks.isJpeg(snapshotEncodings);
        Config.isSonyEricssonJp5Device = UserAgentChecks.matchesSonyEricsson(jp5Device, platform);
        Config.isRimDevice = deviceChecker.isRimDevice();

        // Reads the stored verification flag; the result is not used here.
        CredentialStore.getPassword(CredentialStore.clientVerifiedKey);
        
        // The platform property may be null. In that case Config.isNokia keeps its previous value.
        if (null != platform) {
            Config.isNokia = platform.startsWith("Nokia");
        }

        // All Config device flags above are assigned before the UI is built, so the UI constructor
        // already sees their final values.
        userInterface = new MainController(this, uiGroup, sender, receiver);

        display.showDisplayable(userInterface.rootPanel, null);
        userInterface.rootPanel.setFullScreenMode(true);

        // At this point the UI is already set up:
        uiThread = new Thread(userInterface, "UserInterface");
        receiverThread = new Thread(receiver, "Receiver");
        senderThread = new Thread(sender, "Sender");

        /*
         * The groups are used to establish communication channels.
         */

        // register children of UI thread:
        uiGroup.register(receiverThread, 20);
        uiGroup.register(senderThread, 20);
        uiGroup.register(uiThread, 1000);
        uiGroup.register(null, 1000);

        // register children of the receiver group
        recvGroup.register(senderThread, 20);

        // register children of sender group
        senderGroup.register(uiThread, 100);
        senderGroup.register(receiverThread, 20);
        senderGroup.register(null, 10);
    }

    /**
     * Refreshes the current display.
     */
    private void refreshDisplay() {
        if (null != display) {
            display.refreshDisplay();
        }
    }

    /**
     * Called from UI to trigger MIDlet shutdown.
     */
    public final void quit() {
        try {
            // Shutdown is requested with unconditional set to false. A MIDletStateChangeException
            // is swallowed, so the caller always returns normally.
            destroyApp(false);
        } catch (MIDletStateChangeException e) {
        // if an exception occurs just exit.
        }
    }

    /**
     * Called by the MIDlet when it is being shut down.
     * @param unconditional ignored.
     */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        running = false;

        // wake up any sleeping threads so they can terminate:
        uiGroup.wakeReceiver();
        recvGroup.wakeReceiver();
        senderGroup.wakeReceiver();

        notifyDestroyed();
    }

    /**
     * Ignored because all init steps have been done in the constructor.
     */
    protected void pauseApp() {
    }

    /**
     * Starts all threads.
     */
    protected void startApp() {
        // MIDP may call startApp again after pauseApp. Without this guard, the second call to
        // start() on the same Thread objects would throw IllegalThreadStateException.
        if (!started) {
            started = true;
            uiThread.start();
            senderThread.start();
            receiverThread.start();

            // Start sender connection right away:
            connection.start();
            
            // listen for connection signals:
            addListener(this);
        }
    }

    /**
     * Read the client's uuid from RMS.
     * 
     * @return a previously stored uuid or null if none was found.
     */
    private String loadUuid() {
        // The stored value takes precedence. The application property is only a fallback, and once
        // read it is copied into the store so later calls find it there.
        String uuid = CredentialStore.getPassword(CredentialStore.uuidKey);

        // Fall back to the application property if not found:
        if (null == uuid) {
            uuid = getAppProperty(CredentialStore.uuidKey);
            if (null != uuid) {
                CredentialStore.saveCredentials(CredentialStore.uuidKey, uuid);
            }
        }
        return uuid;
    }

    /**
     * Creates the message that is needed to establish a connection.
     * Either a simple UUID or Username, password and hashing technique are returned.
     * @return a ready to send Message.
     */
    public final Message2 createLoginMessage() {
        MessageFactory factory = MessageFactory.getInstance();

        // Look for a stored uuid first:
        String uuid = loadUuid();
        // A stored uuid wins over any stored username and password.
        if (null != uuid) {
            AbstractMessageItem result = factory.getUidMessage();
            result.setUid(uuid);
            result.setMobileClient(true);
            return result;
        }

        // Check if we have username and password:
        String username = CredentialStore.getPassword(CredentialStore.usernameKey);
        String password = CredentialStore.getPassword(CredentialStore.passwordKey);
        String passwordHashing = CredentialStore.getPassword(CredentialStore.passwordHashKey);
        // Both username and password must be present. If only one of them is stored, the invalid
        // marker below is sent instead.
        if ((null != username) && (null != password)) {
            AbstractBodyMessage result = factory.getAuthMessage();
            // add the auth type to indicate how the password should be hashed (if at all):
            if (null == passwordHashing) {
                // A missing hashing setting defaults to "PLAIN".
                passwordHashing = "PLAIN";
            }
            // The auth type carries the hashing technique. The receiving side must read the
            // fields in the same order.
            result.setAuthType(passwordHashing);
            result.setUsername(username);
            result.setPassword(password);
            return result;
        } else {
            AbstractMessageItem result = factory.getUidMessage();
            // Mark the key as invalid:
            result.setUid("--INVALID--");
            result.setMobileClient(true);
            return result;
        }
    }

    /**
     * Saves a new uuid in RMS.
     * @param uuid
     */
    public final void storeUuid(String uuid) {
        if (null != uuid) {
            CredentialStore.saveCredentials(CredentialStore.uuidKey, uuid);
        }
    }

    /**
     * Handle commands from our UI dialogues.
     * @param command which event has fired.
     * @param item and its associated item.
     */
    public void commandAction(Command command, Item item) {
        // User pressed "Continue" or "Exit":
        if (command.equals(DialogCommands.upgradeCommand) &&
            (null != display.getUpgradeScreen())) {

            // At this point we may remove the upgrade screen:
            display.getUpgradeScreen().awaitingAnswer = false;

            // Clearing awaitingAnswer above is what ends the wait loop in showConfirmDialog.
            UpgradePrompt upgradePrompt = display.getUpgradeScreen();

            // Link with the download URL was made available:
            if (null != upgradePrompt.downloadUrl) {
                try {
                    // If the browser cannot be started for the download link,
                    // the exception is only printed, and the prompt is hidden below without
                    // quitting.
                    upgradePrompt.midlet.platformRequest(upgradePrompt.downloadUrl);
                    // should have opened a web browser:
                    upgradePrompt.midlet.quit();
                } catch (ConnectionNotFoundException e) {
                    // Unable to call browser automatically:
                    e.printStackTrace();
                }
            }

            display.setShowUpgradeScreen(false);
            refreshDisplay();
            return;
        } else if (command.equals(DialogCommands.dontUpgradeCommand) &&
            (null != display.getUpgradeScreen())) {

            // At this point we may remove the upgrade screen:
            display.getUpgradeScreen().awaitingAnswer = false;

            if (null != display.getUpgradeScreen()) {
                display.getUpgradeScreen().form.deleteAll();
                display.setUpgradeScreen(null);
            }
            display.setShowUpgradeScreen(false);
            refreshDisplay();
            return;
        } else if (command.equals(DialogCommands.closeCommand)) {
            // Removes the login form
            clearForm();
            return;
        } else if (command.equals(DialogCommands.cancelDialogCommand)) {
            display.setShowFormScreen(false);
            // Leaving phoneNumber null ends requestRegistration without a number. Its wait loop
            // stops because the form screen is no longer shown.
            phoneNumber = null;
            return;
        } else if (command.equals(ScreenController.continueCommand)) {
            // Close the current alert:
            display.setAlert(null);
            refreshDisplay();
        } else if (command.equals(DialogCommands.submitCommand)) {
            // User pressed "Submit"
            TaggedValue content = display.getLoginScreen().getMessage();

            // Close the current form:
            clearForm();

            // If we have a valid object we send it:
            if (null != content) {
                // A null message is not sent, but the form has already been cleared either way.
                userInterface.messageQueue.send(content);
            }
        } else if (command.equals(DialogCommands.verifyAccountCommand) ||
            command.equals(DialogCommands.undoRegistrationCommand)) {
            // This handles the verify and undo registration commands:

            // Check which command we executed:
            if (command.equals(DialogCommands.undoRegistrationCommand)) {
                // Only the undo registration command sets confirmed. promptForInput copies it into
                // its result and then resets it to false.
                confirmed = true;
            } else {
                confirmed = false;
            }

            // Read the data from the UI:
            ManualRegistrationScreen2 manualScreen = display.getManualScreen();

            String code = manualScreen.codeField.getString();

            // userInput is replaced only when the field returns a value. An empty string is not
            // null, so it also ends the wait in promptForInput.
            if (null != code) {
                userInput = code;
            }

            // Wake up blocked promptForInput() method:
            display.setShowManualScreen(false);
            // The waiting methods also time out every 100 ms. notify() only shortens that delay,
            // and it wakes just one waiter.
            synchronized (this) {
                notify();
            }
            refreshDisplay();
        } else if (command.equals(DialogCommands.verifyCommand)) {
            // Read the phone number screen:
            ManualRegistrationScreen phoneScreen = display.getFormScreen();

            // Read phone number from UI:
            String number = null;
            if (null != phoneScreen.phoneField) {
                number = phoneScreen.phoneField.getString();
            }
            // Only a non-empty number is stored:
            if (null != number &&
                !"".equals(number)) {
                phoneNumber = number;
            }

            // Remove current dialog from view
            display.setShowFormScreen(false);

            // And wake up any waiting thread:
            synchronized (this) {
                notify();
            }
            refreshDisplay();
        } else if (command.equals(DialogCommands.startCommand)) {
            // get source and text data from UI:
            String phoneNumber = null;
            String messageText = null;

            {
                PhoneVerificationForm smsForm = display.getSmsScreen();
                phoneNumber = smsForm.phoneNumber;
                messageText = smsForm.messageText;
            }

            // Sanity check:
            if ((null == phoneNumber) || (null == messageText)) {
                // Show error message:
                showAlert("Verification error",
                    "The received data was invalid or corrupt.\n" +
                    "Please try again later.");
                return;
            }

            // Remove Start button from UI
            display.getSmsScreen().form.removeCommand(DialogCommands.startCommand);

            // Hand the SMS over to the connection thread:
            connection.phoneNumber = phoneNumber;
            connection.messageText = messageText;
            connection.smsPending = true;
            connection.wakeUp();
        } else if (command.equals(DialogCommands.cancelCommand)) {
            // Interrupt the sending of the Sms:
            connection.reset();
            connection.wakeUp();

            // Remove Form from view:
            display.setShowSmsScreen(false);
            PhoneVerificationForm smsForm = display.getSmsScreen();
            smsForm.form.deleteAll();
            display.setSmsScreen(null);

            refreshDisplay();
            return;
        } else if (command.equals(DialogCommands.quitCommand)) {
            this.quit();
        }
    }

    /**
     * Called when the user clicks a command on the UI.
     * Schedules this command for handling in the main SMS sender thread.
     * @param command which event has fired.
     * @param displayable its associated item.
     */
    public void commandAction(Command command, Displayable displayable) {
        // Commands from Displayables are not handled here. They are handed to the connection
        // thread through a single slot, so a second command before that thread picks it up
        // replaces the first. The command is stored before its flag is set.
        connection.pendingCommand = command;
        connection.commandPending = true;
        connection.wakeUp();
    }

    /**
     * Call to notify the connection that the service URL has changed.
     * @param newServiceName the new business logic module.
     */
    public final void setService(String newServiceName) {
        this.service = newServiceName;

        // Pass the new URL to the connection:
        if (null != connection) {
            connection.setServiceUrl(newServiceName);
        }
    }

    /**
     * Called from the UI to get an OutputStream for sending binary data.
     * @return the OutputStream for the request.
     * @throws IOException if a reply is being read at the moment.
     */
    public final DataOutputStream openOutputStream() throws IOException {

        // At this point the GUI should be connected:
        if (!display.splashShowing) {
            // The splash is shown before the request starts, so the user sees progress while it
            // runs.
            display.showSplash(userInterface.rootPanel);
        }

        // A request cannot be started while a reply is still being read.
        if (reading) {
            throw new IOException("We are reading at the moment!");
        }

        ServiceClient client = connection.serviceClient;
        // Each request gets a fresh buffer, and anything left from the previous request is
        // discarded. The returned stream writes into this buffer.
        client.buffer = new ByteArrayOutputStream();
        client.setState((byte) 1);
        return new DataOutputStream(client.buffer);
    }

    /**
     * Marks that a reply is being read.
     */
    public final void beginReading() {
        reading = true;
    }

    /**
     * Called from the connection thread to open an InputStream for reading binary data.
     * Caution: This call blocks until beginReading() has been called.
     * @return the InputStream or null if the application is no longer running.
     */
    public final DataInputStream openInputStream() {
        // Polls every 100 ms instead of waiting for a notify. It returns null as soon as the
        // application stops running.
        while (!reading) {
            if (!running) {
                return null;
            }

            // Wait a little before checking again:
            synchronized (lock) {
                try {
                    lock.wait(100);
                } catch (InterruptedException e) {
                // Nothing in particular.
                }
            }
        }

        ServiceClient client = connection.serviceClient;
        // Only connection type 101 is handled. Its input is built from the bytes written into
        // outputBuffer. Any other type throws IllegalStateException.
        if (101 == client.connectionType) {
            return client.sendRequest(client.buffer.toByteArray());
        }
        throw new IllegalStateException("Unsupported connection type.");
    }

    /**
     * Marks that reading has finished.
     */
    public final void endReading() {
        reading = false;
    }

    /**
     * @return true if no reply is being read at the moment.
     */
    public final boolean isIdle() {
        // Idle is simply the inverse of the reading flag.
        boolean idle = true;

        if (reading) {
            idle = false;
        }

        return idle;
    }

    /**
     * @return true while the application is running.
     */
    public final boolean isRunning() {
        return running;
    }

    /**
     * @return the platform name of the device.
     */
    public final String getPlatform() {
        return platform;
    }

    /**
     * @return the locale of the device.
     */
    public final String getLocale() {
        return System.getProperty("microedition.locale");
    }

    /**
     * Shows a dialog with the alternative to download an updated version.
     * @param required true if upgrade is enforced, false if it's optional.
     * @param downloadUrl the link to give to the user.
     */
    public final void showConfirmDialog(boolean required, String downloadUrl) {
        // now there's a warning to display:
        String version = getAppProperty("MIDlet-Version");

        UpgradePrompt prompt = new UpgradePrompt(this, required, version);
        display.setUpgradeScreen(prompt);
        display.setShowUpgradeScreen(true);

        // downloadUrl is the link later opened by the upgrade command. It is set after the screen
        // is installed, so it must stay after setUpgradeScreen.
        display.getUpgradeScreen().downloadUrl = downloadUrl;
        // Cleared by the command that answers the dialog:
        display.getUpgradeScreen().awaitingAnswer = true;

        refreshDisplay();

        // wait until the dialog has been answered:
        synchronized (this) {
            // Blocks until an upgrade or don't-upgrade command clears awaitingAnswer. The command
            // events that clear it arrive through commandAction, so this must not run on the
            // thread that delivers those events, or it never returns.
            // (Don't Upgrade also drops the screen from the display, so the prompt is kept here.)
            while (prompt.awaitingAnswer) {
                try {
                    wait(100);
                } catch (InterruptedException e) {
                // nothing in particular.
                }
            }
        }
    }

    /**
     * Visits the given URL in the web browser.
     * @param providerSite the URL to open.
     */
    public final void openUrl(String providerSite) {
        if (null == providerSite) {
            return;
        }

        try {
            // platformRequest returns true when the MIDlet must exit before the request can be
            // served, so quit is called only in that case.
            if (platformRequest(providerSite)) {
                // have to exit after open browser:
                quit();
            }
        } catch (Exception e) {
        // SecurityExceptions can occur here.
        }
    }

    /**
     * Displays a FormHolder as UI in the display area.
     * @param form
     */
    public final void showForm(FormHolder form) {
        // The items of the previous form are removed before it is replaced.
        if (null != display.getLoginScreen()) {
            if (null != display.getLoginScreen().getForm()) {
                display.getLoginScreen().getForm().deleteAll();
            }
        }
        display.setLoginScreen(form);
        display.setShowLoginScreen(true);
        refreshDisplay();
    }

    /**
     * Remove the form from view.
     */
    private void clearForm() {
        // Nothing is cleared if the login screen has no form. The screen then stays set and shown.
        if (null != display.getLoginScreen()) {
            if (null != display.getLoginScreen().getForm()) {
                display.getLoginScreen().getForm().deleteAll();
                display.setLoginScreen(null);
                display.setShowLoginScreen(false);
                refreshDisplay();
            }
        }
    }

    /**
     * Checks if the key table is still missing.
     * @return true if the root panel has no key map yet, false otherwise.
     */
    public final boolean isKeyTableMissing() {
        boolean result = true;

        // once a key table has arrived, the root panel has its key map:
        if (null != userInterface.rootPanel.getKeyMap()) {
            result = false;
        }

        return result;
    }

    /**
     * Shows a short informative dialog.
     * @param title the window title.
     * @param message the dialog label.
     */
    public final void showAlert(String title, String message) {
        display.showAlert(title, message, null, ScreenController.continueCommand);
    }

    /**
     * @return a new component that displays the data received from the business logic layer.
     */
    public final FormHolder createSearchForm() {
        return new SearchForm(this);
    }

    /**
     * Shows the MIDlet's info.
     */
    public final void showAppInfo() {
        display.showAppInfo();
    }

    /**
     * Asks the user for input and waits until it has been entered.
     * @param message the message to display to the user.
     * @return a message holding the user input.
     */
    public final AbstractMessage promptForInput(String message) {
        // An earlier prompt's answer is not this one's:
        userInput = null;
        ManualRegistrationScreen2 screen = new ManualRegistrationScreen2(this, message);

        display.setManualScreen(screen);
        display.setShowManualScreen(true);
        refreshDisplay();
        synchronized (this) {
            // we block here until we have a user input value and the form is no longer shown:
            while ((null == userInput) ||
                (ScreenController.getCurrentDisplayable() == screen.form)) {
                try {
                    wait(100);
                } catch (InterruptedException e) {
                }
            }
        }

        // Let UI know about the data consumption:
        display.setShowManualScreen(false);
        // The manual screen is cleared and its items removed before the result is built.
        display.setManualScreen(null);
        if (null != screen) {
            if (null != screen.form) {
                screen.form.deleteAll();
            }
        }

        // Now read and convert the user input:
        MessageFactory factory = MessageFactory.getInstance();

        AbstractMessage result = factory.getVerificationCodeMessage();
        // The label is the stored or configured uuid and may be null.
        result.setLabel(loadUuid());
        result.code = userInput;
        result.undoRegistration = confirmed;

        // finally reset user confirmation flag:
        confirmed = false;

        return result;
    }

    /**
     * Show an SMS message just received and return immediately.
     * @param messageText the SMS message.
     */
    public final void showMessage(String messageText) {
        // forward to UI:
        display.onSmsReceived(messageText);
    }

    /**
     * Adds a consumer that receives signals from the connection.
     * @param consumer the consumer of signals from the connection.
     */
    public final void addListener(ByteConsumer consumer) {
        if (null != connection) {
            if (null != connection.serviceClient) {
                if (null != consumer) {
                    connection.serviceClient.listeners.addElement(consumer);
                }
            }
        }
    }

    /**
     * Called by the connection with status signals.
     * @param signal
     */
    public final void accept(byte signal) {
        // Signal 8 from the connection ends reading, just as endReading() does. All other signals
        // are ignored.
        if (8 == signal) {
            reading = false;
        }
    }

    /**
     * Shows an internal dialog to verify a phone number.
     * @param serviceNumber the phone number to send the SMS to.
     * @param messageText the text to include when sending the SMS.
     * @param mandatory true if the verification cannot be skipped.
     */
    public final void showPhoneVerification(String serviceNumber, String messageText, boolean mandatory) {
        display.showSmsForm(serviceNumber, messageText, mandatory);
        // No blocking here.
    }

    /**
     * Places a message in the sender channel.
     * @param message the message to send to the server.
     */
    public final void send(Object message) {
        // Null messages are dropped without being queued.
        if (null != message) {
            senderGroup.send(message);
        }
    }

    /**
     * Asks the display to update its connecting status.
     */
    public final void updateConnectingStatus() {
        display.updateConnectingStatus();
    }

    /**
     * Call this after the client has verified after registration to
     * store the fact that we know a connection is possible.
     * @param verified true if we should save the verification, false if we want to remove it.
     */
    public final void storeClientVerified(boolean verified) {
        if (verified) {
            // True is stored as the string "true". False passes null to the store.
            CredentialStore.saveCredentials(CredentialStore.clientVerifiedKey, "true");
        } else {
            CredentialStore.saveCredentials(CredentialStore.clientVerifiedKey, null);
        }
    }

    /**
     * Presents a verification result to the user.
     * @param result the result value.
     * @param message the message to show.
     */
    public final void showVerificationResult(int result, String message) {
        display.onVerificationResult(result, message);
    }

    /**
     * The SMS Sender for controlled outbound messages.
     * @return the sender that is managed by this class.
     */
    public final SmsSenderThread getConnection() {
        return connection;
    }

    /**
     * Register a chunk of bytes sent to or received from the
     * server.
     * @param chunk
     */
    public final void addBytes(int chunk) {
        byteCount += chunk;
    }

    /**
     * The number of bytes transferred since the start of the application.
     * @return the number of bytes sent and received.
     */
    public final long getByteCount() {
        return byteCount;
    }

    /**
     * @return the start URL from the application properties.
     */
    public final String getStartUrl() {
        return getAppProperty("start_url");
    }

    /**
     * Show a message to the user indicating that the application can no longer be used.
     * After the halt command no further execution is possible since the  running flag is
     * set to false and cannot be reset.
     * @param message to display to the user
     */
    public final void haltApp(String message) {
        // running is cleared permanently. The alert offers only quitCommand, so dismissing it
        // quits the MIDlet.
        running = false;

        // Use quitCommand to get out of the MIDlet:
        display.showAlert("Application halted",
            message,
            null,
            DialogCommands.quitCommand);
    }

    /**
     * Asks the user for a phone number to be used for registration.
     * @return a registration message holding the uuid and the phone number.
     */
    public final TextBase requestRegistration() {
        // An earlier registration's number is not this one's:
        phoneNumber = null;
        ManualRegistrationScreen screen = new ManualRegistrationScreen(this);

        display.setFormScreen(screen);
        display.setShowFormScreen(true);

        // Set form in UI:
        refreshDisplay();

        // Wait for UI actions:
        synchronized (this) {
            // The loop ends when the form is hidden (verify or cancel), or when a number exists
            // and the form is no longer the current displayable.
            while (display.isShowFormScreen()) {
                if ((null != phoneNumber) &&
                (ScreenController.getCurrentDisplayable() != screen.form)) {
                    break;
                }
                try {
                    wait(100);
                } catch (InterruptedException e) {
                // nothing to do
                }
            }
        }
        display.setShowFormScreen(false);
        display.setFormScreen(null);

        // Release Form to prevent memory leaks:
        if (null != screen.form) {
            screen.form.deleteAll();
        }

        refreshDisplay();

        // Now read and convert the user input:
        MessageFactory instance = MessageFactory.getInstance();

        TextBase registrationMessage = instance.getAltVerificationRequestMessage();
        registrationMessage.uuid = loadUuid();
        // phoneNumber is null when the user cancelled or never entered a number. The notice to the
        // user is sent only when a number exists.
        registrationMessage.phoneNumber = phoneNumber;

        // Inform the user that he may need to wait a bit:
        if (null != phoneNumber) {
            uiGroup.send(
                MessageFactory.createRequest("The registration request is sent.\n" +
                "You will receive an SMS message shortly.\n" +
                "Please restart Vallalia",
                15000L));
        }

        return registrationMessage;
    }

}
