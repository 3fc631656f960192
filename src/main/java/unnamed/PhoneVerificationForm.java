/*
 * Builds an LCDUI form that asks the user to start phone verification by SMS, choosing its wording
 * and commands by whether verification is mandatory. The constructor fills a two-item form and
 * keeps the explanatory text as the message item. Public fields hold the phone number, message
 * text and attempt count, starting empty or zero.
 */
package unnamed;

import com.vallalia.client.app.VallaliaMidlet;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * Handles a verification through a set phone number on the users phone.
 * 
 */
public final class PhoneVerificationForm implements FormHolder {


    public Form form;
    public Item messageItem;

    public PhoneVerificationForm(VallaliaMidlet midlet, boolean mandatory) {
        this.midlet = midlet;
        this.mandatory = mandatory;

        // Item 0 is an empty placeholder; item 1 carries the instructions that getItem returns.
        Item[] items = new Item[2];

        items[0] = new StringItem("", null, Item.PLAIN);

        if (mandatory) {
            items[1] = new StringItem(
                    "This phone number verification is mandatory.\n" +
                    "Press Start to proceed with verification.", null,
                    Item.PLAIN);
        } else {
            items[1] = new StringItem(
                    "To verify your phone number, " +
                    "a text message is sent from your phone;\n" +
                    "the SMS has a regular price of your operator.\n" +
                    "Press Start to proceed with verification.", null,
                    Item.PLAIN);
        }
        messageItem = items[1];
        form = new Form("Phone verification", items);
        // The instanceof test is false for a null midlet, so no command listener is set in that
        // case.
        if (this.midlet instanceof VallaliaMidlet) {
            form.setCommandListener(this.midlet);
        }
        form.addCommand(DialogCommands.startCommand);
        if (mandatory) {
            form.addCommand(DialogCommands.quitCommand);
        } else {
            form.addCommand(DialogCommands.cancelCommand);
        }
    }

    public final Form getForm() {
        return form;
    }

    public final Item getItem() {
        return messageItem;
    }

    /**
     * Always null: this form supplies no TaggedValue.
     */
    public final TaggedValue getMessage() {
        return null;
    }
    public String phoneNumber = "";
    public String messageText = "";
    public int attempts = 0;
    /**
     * Field initializers run before the constructor body, so the constructor argument always
     * replaces this default.
     */
    public boolean mandatory = false;
    private VallaliaMidlet midlet;
}
