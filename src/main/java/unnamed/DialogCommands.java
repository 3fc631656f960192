package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Shared dialog commands.
 */
public final class DialogCommands {
    /**
     * Command types follow MIDP constants: 4 is OK and 2 is BACK; every command here uses priority
     * 1.
     */
    public static Command verifyAccountCommand = new Command("Verify account", 4, 1);
    public static Command undoRegistrationCommand = new Command("Undo registration", 4, 1);
    public static Command verifyCommand = new Command("Verify", 4, 1);
    public static Command upgradeCommand = new Command("Upgrade", 2, 1);
    public static Command dontUpgradeCommand = new Command("DontUpgrade", 2, 1);
    public static Command startCommand;
    public static Command cancelCommand;
    public static Command cancelDialogCommand;
    public static Command quitCommand;
    public static Command closeCommand;
    public static Command submitCommand ;

    static {
        new Command("Register account", 4, 1);
        new Command("Cancel", 2, 1);
        new Command("Register username", 4, 1);
        startCommand = new Command("Start", 4, 1);
        // cancelCommand and cancelDialogCommand share a label but are separate objects, so a
        // reference comparison tells them apart.
        cancelCommand = new Command("Cancel", 2, 1);
        cancelDialogCommand = new Command("Cancel", 2, 1);
        quitCommand = new Command("Quit", 4, 1);
        closeCommand = new Command("Close", 2, 1);
        submitCommand = new Command("Submit", 4, 1);
    }

}
