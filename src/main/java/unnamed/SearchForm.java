package unnamed;

import com.vallalia.client.app.VallaliaMidlet;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * An implementation of FormHolder that contains a Form to accept
 * search keywords from the user.
 */

public final class SearchForm implements FormHolder {


  private Form                        form = null;
  private Item                   queryItem = null;
  private VallaliaMidlet               midlet = null;
  private TextField             queryField = null;

  /**
   * Returns the item to append the form to a container parent.
   * @return the container that holds the interactive item.
   */
  public final Item getItem() { return queryItem; }


  /**
   * Returns the form.
   * @return the generated form.
   */
  public final Form getForm() { return form; }


  /**
   * Not used.
   */
  private SearchForm() {
    super();
  }


  /**
   * Constructor that takes a MIDlet to use as command listener.
   * @param midlet the listener for the form commands.
   */
  public SearchForm(VallaliaMidlet midlet) {
    super();
    // This is false only for a null midlet, which leaves the form without a command listener.
    if ( midlet instanceof VallaliaMidlet ) {
      this.midlet = midlet;
    } else {
      this.midlet = null;
    }


    Item[] List;
    String titleText = "Search";
    String queryText = "Enter text here";

    // The built-in texts apply for any key the property map lacks.
    PropertyMap props = PropertyMap.getInstance("SearchForm");
    if ( null != props.getProperty("search_form_title") ) {
      titleText = props.getProperty("search_form_title");
    }

    if ( null != props.getProperty("search_form_query") ) {
      queryText = props.getProperty("search_form_query");
    }

    List= new Item[2];
    // Accepts any input of up to 300 characters.
    List[0] = queryField = new TextField( queryText, null, 300, TextField.ANY );
    // An empty second item follows the query field.
    List[1] = new StringItem("", null, StringItem.PLAIN);
    form = new Form(titleText, List);


    form.addCommand(DialogCommands.submitCommand);
    form.addCommand(DialogCommands.closeCommand);
    if ( null != this.midlet ) {
      form.setCommandListener(this.midlet);
    }

    // The item handed to containers is the query field itself.
    queryItem = List[0];

    // The texts already sit in locals and the form, so clearing the map does not change them.
    props.clear();
  }


  /**
   * Returns the search query as a message, or null without a query field.
   */
  public final TaggedValue getMessage() {
    TaggedValue toSend = null;
    if ( null != queryField ) {
      // Sends the field's text as it is now, tagged for a custom form search.
      toSend = new TaggedValue(VallaliaSender.customformSearch,queryField.getString());
    }
    return toSend;
  }

}
