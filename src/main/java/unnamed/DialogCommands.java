/*
 * Holds the commands that dialogs attach, as static fields created once when the class loads. Five
 * are built in their field initialisers and the rest in the static block, which runs afterwards,
 * so every field is set before other code can read it. OK or BACK tells the platform where to
 * place each command, and all of them use priority 1.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Shared dialog commands.
 */
public final class DialogCommands {
    /**
     * Every command here uses priority 1.
     */
    public static Command verifyAccountCommand = new Command("Verify account", Command.OK, 1);
    public static Command undoRegistrationCommand = new Command("Undo registration", Command.OK, 1);
    public static Command verifyCommand = new Command("Verify", Command.OK, 1);
    public static Command upgradeCommand = new Command("Upgrade", Command.BACK, 1);
    public static Command dontUpgradeCommand = new Command("DontUpgrade", Command.BACK, 1);
    public static Command startCommand;
    public static Command cancelCommand;
    public static Command cancelDialogCommand;
    public static Command quitCommand;
    public static Command closeCommand;
    public static Command submitCommand ;

    static {
        new Command("Register account", Command.OK, 1);
        new Command("Cancel", Command.BACK, 1);
        new Command("Register username", Command.OK, 1);
        startCommand = new Command("Start", Command.OK, 1);
        // cancelCommand and cancelDialogCommand are separate objects with the same label, so code
        // that compares them by reference can tell them apart.
        cancelCommand = new Command("Cancel", Command.BACK, 1);
        cancelDialogCommand = new Command("Cancel", Command.BACK, 1);
        quitCommand = new Command("Quit", Command.OK, 1);
        closeCommand = new Command("Close", Command.BACK, 1);
        submitCommand = new Command("Submit", Command.OK, 1);
    }

}
