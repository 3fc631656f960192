/*
 * Gives access to a form, an item and a tagged message.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

public interface FormHolder {
    Form getForm();
    Item getItem();
    TaggedValue getMessage();
}
