package unnamed;

import com.vallalia.client.app.VallaliaMidlet;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Collects the Vallalia verification code manually entered by the user.
 *
 */
public final class ManualRegistrationScreen2 implements FormHolder {

	/** Simple form with intro text and text field. */
	public Form form = null;
	/** For direct access. */
	public Item codeItem = null;
	/** For direct access. */
	public TextField codeField = null;

	/** Command listener of the form. */
	private VallaliaMidlet midlet = null;

	///////////////////////////////////////////////////////////////////////
	
	/** Creates a new object and creates the form for collecting the code. */
	public ManualRegistrationScreen2(VallaliaMidlet midlet, String optionalDetails) {
		this.midlet = midlet;
		
		Item[] items = new Item[2];
		String details = "You should see the code on the web site.";
		// Null or empty details fall back to the default hint.
		if (null != optionalDetails && 0 < optionalDetails.length()) {
			details = optionalDetails;
		}
		items[0] = new StringItem("Please enter your six-digit verification code", 
				details);
		// Accepts at most 6 numeric characters, with predictive input off. codeItem is the same
		// object, so focusing it focuses the field.
		items[1] = codeField = 
			new TextField("Verification code", null, 6, TextField.NUMERIC | TextField.NON_PREDICTIVE);
		codeItem = codeField;
		
		form = new Form("Manual registration", items);
		// The midlet receives all three commands added below.
		form.setCommandListener(midlet);
		form.addCommand(DialogCommands.verifyAccountCommand);
		form.addCommand(DialogCommands.quitCommand);
		form.addCommand(DialogCommands.undoRegistrationCommand);
	}

	/** Gets the #codeItem object. */
	public final Item getItem() {
		return codeItem;
	}
	/** Gets the #form object. */
	public final Form getForm() {
		return form;
	}
	/** Does nothing, just returns a null value. */
	public final TaggedValue getMessage() {
		return null;
	}	
}
