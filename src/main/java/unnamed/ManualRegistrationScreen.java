/*
 * Builds a form holding a status text and a phone number field of up to 300 characters, with
 * verify and cancel commands. getItem hands out the status item and getMessage always returns
 * null.
 */
package unnamed;

import com.vallalia.client.app.VallaliaMidlet;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Shows a Form that enables users to manually initiate registration.
 *
 */
public final class ManualRegistrationScreen implements FormHolder {
  public Form form = null;
  public Item statusItem = null;
  public TextField phoneField = null;
  private VallaliaMidlet midlet = null;

  @SuppressWarnings("unused")
  private ManualRegistrationScreen() {
  }
  
  /**
   * Constructs a manual registration object.
   */
  public ManualRegistrationScreen(final VallaliaMidlet squMidlet) {
    if (squMidlet instanceof VallaliaMidlet) {
      midlet = squMidlet;
    }
    
    final String title = "Manual registration";
    statusItem = new StringItem("Please enter your phone number.", null, Item.PLAIN);
    phoneField =
        new TextField("Enter your phone number", null, 300, TextField.PHONENUMBER);
    final Item[] items = new Item[2];

    items[0] = statusItem;
    items[1] = phoneField;

    form = new Form(title, items);
    form.addCommand(DialogCommands.verifyCommand);
    form.addCommand(DialogCommands.cancelDialogCommand);
    
    // Without a midlet no command listener is set, so the verify and cancel commands reach no
    // handler from this form.
    if (null != midlet) {
      form.setCommandListener(midlet);
    }
  }
  
  public final Item getItem() {
    return statusItem;
  }
  
  public final Form getForm() {
    return form;
  }
  
  public final TaggedValue getMessage() {
    return null;
  }
}
