/*
 * Builds the upgrade question as an LCDUI Form. Labels, title and message come from the
 * UpgradeForm property map, with English defaults when a key is missing. forced picks a Quit
 * choice instead of a Don't Upgrade choice, and Config.useFormCommands decides whether the
 * commands sit on the form or on the items. The midlet passed in listens for every command, and
 * getForm returns the result.
 */
package unnamed;

import com.vallalia.client.app.VallaliaMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public final class UpgradePrompt implements FormHolder {
    public Form form;
    public String downloadUrl = null;
    public volatile boolean awaitingAnswer = false;
    public VallaliaMidlet midlet;

    private UpgradePrompt() {
    }

    public UpgradePrompt(VallaliaMidlet midlet, boolean forced, String version) {
        this.midlet = midlet;
        PropertyMap properties = null;
        // The result is used without a null check, so the map must exist.
        properties = PropertyMap.getInstance("UpgradeForm");
        String upgradeLabel = "Upgrade";
        String quitLabel = "Quit";
        String dontUpgradeLabel = "Don't Upgrade";
        String title = "Upgrade";
        if (null != properties.getProperty("upgrade_form_upgrade")) {
            upgradeLabel = properties.getProperty("upgrade_form_upgrade");
            // The shared command is replaced by a relabelled copy with the same type and priority.
            // Because this happens before the commands are attached below, the form carries the
            // copy, and any later reader of the static field sees it too.
            DialogCommands.upgradeCommand = new Command(upgradeLabel, DialogCommands.upgradeCommand.getCommandType(), DialogCommands.upgradeCommand.getPriority());
        }

        if (null != properties.getProperty("upgrade_form_quit")) {
            quitLabel = properties.getProperty("upgrade_form_quit");
            DialogCommands.quitCommand = new Command(quitLabel, DialogCommands.quitCommand.getCommandType(), DialogCommands.quitCommand.getPriority());
        }

        if (null != properties.getProperty("upgrade_form_dontupgrade")) {
            dontUpgradeLabel = properties.getProperty("upgrade_form_dontupgrade");
            DialogCommands.dontUpgradeCommand = new Command(dontUpgradeLabel, DialogCommands.dontUpgradeCommand.getCommandType(), DialogCommands.dontUpgradeCommand.getPriority());
        }

        if (null != properties.getProperty("upgrade_form_title")) {
            title = properties.getProperty("upgrade_form_title");
        }

        Item[] items = new Item[3];
        String message;
        if (forced) {
            // The version goes into the built-in text. A non-null substituteArgument result for
            // the key, given the same version, replaces that text.
            message = new StringBuffer().append("Your client software +(").append(version).append(") is outdated.\nPlease upgrade to the latest client version.\n").append("If the upgrade doesn't work you can download a new client from http://m.vendor.example.").toString();
            if (null != properties.substituteArgument("upgrade_form_forced", version)) {
                message = properties.substituteArgument("upgrade_form_forced", version);
            }
        } else {
            message = new StringBuffer().append("Your client software +(").append(version).append(") is outdated.\nYou may choose to upgrade to a new client version.\n").append("If the upgrade doesn't work you can download a new client from http://m.vendor.example.").toString();
            if (null != properties.substituteArgument("upgrade_form_not_forced", version)) {
                message = properties.substituteArgument("upgrade_form_not_forced", version);
            }
        }

        // The message is the item's label, and its text is null.
        items[0] = new StringItem(message, null);
        // With form commands, items 1 and 2 are empty placeholders. Otherwise they become buttons
        // carrying the same commands as the message.
        if (Config.useFormCommands) {
            items[1] = new StringItem("", null, Item.PLAIN);
            items[2] = new StringItem("", null, Item.PLAIN);
        } else {
            // The message item gets the same two commands as the buttons, so either one can
            // trigger them.
            items[0].addCommand(DialogCommands.upgradeCommand);
            items[1] = new StringItem(upgradeLabel, null, Item.BUTTON);
            items[1].addCommand(DialogCommands.upgradeCommand);
            // A default command lets selecting the button fire that command directly.
            items[1].setDefaultCommand(DialogCommands.upgradeCommand);
            if (forced) {
                items[0].addCommand(DialogCommands.quitCommand);
                items[2] = new StringItem(quitLabel, null, Item.BUTTON);
                items[2].addCommand(DialogCommands.quitCommand);
                items[2].setDefaultCommand(DialogCommands.quitCommand);
            } else {
                items[0].addCommand(DialogCommands.dontUpgradeCommand);
                items[2] = new StringItem(dontUpgradeLabel, null, Item.BUTTON);
                items[2].addCommand(DialogCommands.dontUpgradeCommand);
                items[2].setDefaultCommand(DialogCommands.dontUpgradeCommand);
            }

            items[0].setItemCommandListener(this.midlet);
            items[1].setItemCommandListener(this.midlet);
            items[2].setItemCommandListener(this.midlet);
        }

        // The form always has three items, placeholders included.
        this.form = new Form(title, items);
        if (Config.useFormCommands) {
            // In this mode only the form carries commands: Upgrade plus Quit when forced,
            // otherwise Upgrade plus Don't Upgrade.
            this.form.addCommand(DialogCommands.upgradeCommand);
            if (forced) {
                this.form.addCommand(DialogCommands.quitCommand);
            } else {
                this.form.addCommand(DialogCommands.dontUpgradeCommand);
            }
        }

        this.form.setCommandListener(this.midlet);
        // Runs after the last property lookup.
        properties.clear();
    }

    public final Form getForm() {
        return this.form;
    }

    public final Item getItem() {
        // Both getItem and getMessage return null, so the whole prompt is reached through getForm.
        return null;
    }

    public final TaggedValue getMessage() {
        return null;
    }
}
