/*
 * Builds an LCDUI Form from parsed HTML tags and turns what the user entered back into a submit
 * message. addNode sends each tag to one of three builders: select tags become popup ChoiceGroups,
 * types 5 and 6 build choice groups keyed by name, and the text types become TextFields; type 4
 * values go to extraParams and type 12 labels to labelMappings. itemValues, itemIndexByName and
 * idToIndex are keyed by form index, so a selected element's position leads to its submit value.
 * Labels may come before or after their target, so applyLabelMappings runs only once all nodes
 * have been added.
 */
package unnamed;

import com.vallalia.client.app.VallaliaMidlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public final class FormBuilder
  implements FormHolder
{
  /**
   * PREFIX marks the url and method keys in the message, and itemPrefix marks every submitted
   * field name.
   */
  private static String PREFIX = "x_vallalia_form_";
  private static String itemPrefix = new StringBuffer().append(PREFIX).append("item_").toString();
  private Form form = null;
  private Item lastItem = null;
  private String url = null;
  private String method = null;
  /**
   * Holds one entry for each item this class appends, at the same index as form.get(i): a Vector
   * of submit values for choice groups, and null for text fields and plain labels.
   */
  private Vector itemValues = null;
  /**
   * Maps a field name to its form index; a later item with the same name replaces the earlier
   * entry.
   */
  private Hashtable itemIndexByName = null;
  private Hashtable idToIndex = null;
  private Hashtable extraParams = null;
  /**
   * Keyed by id, each NamedRange holds label text, an item index and an element index, with -1
   * meaning not yet known.
   */
  private Hashtable labelMappings = null;

  public final Item getItem()
  {
    return null;
  }

  public final Form getForm()
  {
    return this.form;
  }

  public final TaggedValue getMessage()
  {
    // The result is a formUrl marker followed by key/value pairs, for example [formUrl,
    // PREFIX+"url", url, PREFIX+"method", method, itemPrefix+name, value, ...].
    Vector v = new Vector();
    v.addElement(VallaliaSender.formUrl);
    v.addElement(new StringBuffer().append(PREFIX).append("url").toString());
    v.addElement(this.url);
    v.addElement(new StringBuffer().append(PREFIX).append("method").toString());
    v.addElement(this.method);
    int j = this.form.size();
    for (int i = 0; i < j; i++) {
      Item item = this.form.get(i);
      // Only ChoiceGroups and TextFields are submitted; string items from appendLabel fall through
      // both branches.
      if ((item instanceof ChoiceGroup)) {
        ChoiceGroup choice = (ChoiceGroup)item;
        // A reverse lookup, so an item with no registered name is never sent.
        String requestName = findNameByIndex(i);
        int elementCount = choice.size();
        if ((elementCount > 0) && (null != requestName)) {
          boolean[] flags = new boolean[elementCount];
          choice.getSelectedFlags(flags);
          for (int elem = 0; elem < elementCount; elem++) {
            if (flags[elem]) {
              // Element positions follow the append order of the values Vector. For example, with
              // checkboxes a, b and c where b and c are checked, only b's value is sent.
              String[] values = getChoiceValues(requestName);
              if ((null != values) && (values.length > elem)) {
                v.addElement(new StringBuffer().append(itemPrefix).append(requestName).toString());
                v.addElement(values[elem]);

                // only the first selected element is submitted
                elem = elementCount;
              }
            }
          }
        }
      }
      else if ((item instanceof TextField)) {
        TextField t = (TextField)item;
        String requestValue = t.getString();
        String requestName = findNameByIndex(i);
        if (null != requestName) {
          v.addElement(new StringBuffer().append(itemPrefix).append(requestName).toString());
          v.addElement(requestValue);
        }
      }

    }

    // Type 4 values follow the form items, in Hashtable enumeration order, which is unspecified.
    Enumeration en = this.extraParams.keys();
    while (en.hasMoreElements()) {
      String param = (String)en.nextElement();
      String value = (String)this.extraParams.get(param);
      if (null != value) {
        v.addElement(new StringBuffer().append(itemPrefix).append(param).toString());
        v.addElement(value);
      }
    }
    String[] commandParameters = new String[v.size()];
    for (int i = 0; i < v.size(); i++) commandParameters[i] = v.elementAt(i).toString();
    return new TaggedValue(VallaliaSender.parsedFormSubmit, 
      commandParameters);
  }

  public FormBuilder(VallaliaMidlet midlet, String action, String defaultMethod)
  {
    this.itemIndexByName = new Hashtable();
    this.extraParams = new Hashtable();
    this.idToIndex = new Hashtable();
    this.labelMappings = new Hashtable();

    this.form = new Form("Generated form");
    // This is true for any non-null midlet, so a null midlet leaves the form with no command
    // listener.
    if ((midlet instanceof VallaliaMidlet)) {
      this.form.setCommandListener(midlet);
    }

    this.form.addCommand(DialogCommands.closeCommand);
    this.form.addCommand(DialogCommands.submitCommand);

    this.itemValues = new Vector();
    this.url = action;
    this.method = defaultMethod;
    if ((null == this.method) || ("".equals(this.method))) this.method = "GET";
  }

  protected final int addNode(HtmlTag node)
  {
    // The result is the new item's form index, or -1. Choice inputs and labels also return -1 even
    // when they change the form.
    if (null == node) return -1;
    if (node.inputType == -1) {
      return -1;
    }
    if (node.isSelect()) {
      return appendChoiceGroup(node);
    }
    return addInputNode(node, this);
  }

  // 5/6: choice inputs, 0/1/7/8/9: text inputs, 4: extra parameter, 12: label
  private static int addInputNode(HtmlTag ht, FormBuilder fb) {
    TextField t = null;

    if ((5 == ht.inputType) || (6 == ht.inputType)) {
      // A name that is null never matches, so each unnamed input gets its own group. A later type
      // 6 input with a known name joins that group. A later type 5 input with a known name matches
      // neither branch and adds nothing.
      int groupIndex = fb.indexOfItem(ht.name);
      ChoiceGroup group = null;
      if (-1 == groupIndex) {
        // Radio buttons make an EXCLUSIVE group and checkboxes a MULTIPLE one.
        int multiflag = Choice.EXCLUSIVE;
        if (5 == ht.inputType) multiflag = Choice.MULTIPLE;
        group = new ChoiceGroup(null, multiflag);
        Vector vals = new Vector();
        // A missing value becomes "", which shows as an empty element and is submitted as "".
        if (null == ht.value) ht.value = "";
        vals.addElement(ht.value);
        group.append(ht.value, null);
        if (ht.isChecked()) group.setSelectedIndex(0, true);
        groupIndex = fb.form.append(group);
        if (null != ht.getAttribute("id")) {
          String id = ht.getAttribute("id");
          // Points the id at element 0 with no text yet, so a label whose for attribute names this
          // id can rename that element.
          NamedRange lm = new NamedRange(fb, null, groupIndex, 0);
          fb.idToIndex.put(id, new Integer(groupIndex));
          fb.mergeLabelMapping(id, lm);
        }
        // Later elements append to this same Vector, which keeps each value index equal to its
        // element index.
        fb.itemValues.addElement(vals);
        // A group without a name is shown but never submitted, like a text field without one.
        if (null != ht.name) fb.itemIndexByName.put(ht.name, new Integer(groupIndex));
      } else if ((-1 != groupIndex) && 
        (6 == ht.inputType) && 
        ((fb.form.get(groupIndex) instanceof ChoiceGroup))) {
        group = (ChoiceGroup)fb.form.get(groupIndex);
        if (null != group) {
          if (null == ht.value) ht.value = "";
          int index = group.append(ht.value, null);
          if (ht.isChecked()) group.setSelectedIndex(index, true);
          if (groupIndex < fb.itemValues.size()) {
            Object itemV = fb.itemValues.elementAt(groupIndex);
            if ((null != itemV) && ((itemV instanceof Vector))) {
              Vector vals = (Vector)itemV;
              vals.addElement(ht.value);
            }
          }
          if (null != ht.getAttribute("id")) {
            // The id of a later element goes only into labelMappings and is not stored in
            // idToIndex.
            NamedRange lm = new NamedRange(fb, null, groupIndex, index);
            fb.mergeLabelMapping(ht.getAttribute("id"), lm);
          }
        }
      }
    } else if ((0 == ht.inputType) || (7 == ht.inputType) || 
      (1 == ht.inputType) || (8 == ht.inputType) || 
      (9 == ht.inputType))
    {
      int allowedInputMode = TextField.ANY;

      // MIDP constraints: types 0 and 9 stay ANY.
      if (1 == ht.inputType) allowedInputMode = TextField.PASSWORD;
      else if (7 == ht.inputType) allowedInputMode = TextField.PHONENUMBER;
      else if (8 == ht.inputType) allowedInputMode = TextField.EMAILADDR;
      // A size of zero or less falls back to 128 characters; a longer default value raises the
      // limit to its own length.
      int maxSize = 0 < ht.size ? ht.size : 128;
      // With size 0 and a 200-character value, maxSize becomes 200; with size 10 and the value
      // "abc", it stays 10.
      if ((null != ht.value) && (ht.value.length() > maxSize)) maxSize = ht.value.length();
      // The field's name also serves as its visible label until applyLabelMappings replaces it.
      t = new TextField(ht.name, ht.value, maxSize, allowedInputMode);
    } else if (4 == ht.inputType)
    {
      // Holds a value with no form item. A repeated name overwrites the earlier value; one
      // without a name or a value is left out.
      if ((null != ht.name) && (null != ht.value)) fb.extraParams.put(ht.name, ht.value);
    } else if (12 == ht.inputType) {
      String target = ht.getAttribute("for");
      if ((null == target) || ("".equals(target)))
      {
        if (null != ht.value)
          fb.appendLabel(ht.value);
      }
      else {
        // If an input has already registered this id, only the text is set. Otherwise the index
        // comes from idToIndex, which is -1 when the target has not been seen yet, and the input
        // fills it in later through mergeLabelMapping.
        NamedRange lm = (NamedRange)fb.labelMappings.get(target);
        if (null == lm) {
          lm = new NamedRange(fb, ht.value, 
            fb.getIndexForId(target), -1);
        }
        else lm.name = ht.value;

        fb.mergeLabelMapping(target, lm);
      }
    }

    if (null != t) {
      int retVal = fb.form.append(t);
      // Adding a null entry keeps itemValues aligned with the form indexes.
      fb.itemValues.addElement(null);
      String id = ht.getAttribute("id");
      if (null != id) fb.idToIndex.put(id, new Integer(retVal));
      if (null != ht.name) fb.itemIndexByName.put(ht.name, new Integer(retVal));
      return retVal;
    }
    return -1;
  }

  private int getIndexForId(String id)
  {
    if ((null != id) && (null != this.idToIndex) && ((this.idToIndex.get(id) instanceof Integer))) {
      Integer index = (Integer)this.idToIndex.get(id);
      if (null != index) return index.intValue();
    }
    return -1;
  }

  /**
   * Null or empty text adds no item and returns -1.
   */
  protected final int appendLabel(String value)
  {
    int retVal = -1;
    if ((null != value) && (value.length() > 0)) {
      retVal = this.form.append(value);
      this.itemValues.addElement(null);
    }
    return retVal;
  }

  private int appendChoiceGroup(HtmlTag ht)
  {
    if ((null != ht) && (null != ht.children)) {
      int size = ht.children.size();
      Vector vals = new Vector(size);
      String[] choices = new String[size];
      int defVal = 0;

      for (int i = 0; i < size; i++) {
        HtmlTag anItem = (HtmlTag)ht.children.elementAt(i);
        // A missing option text is shown as "NULL", and a missing value is submitted as "NULL".
        choices[i] = anItem.text;
        if (null == choices[i]) choices[i] = "NULL";

        // The last checked option wins; if options 2 and 4 are checked, defVal ends at 4.
        if (anItem.isChecked()) defVal = i;

        if (null != anItem.value) vals.addElement(anItem.value); else vals.addElement("NULL");
      }
      // An unnamed select is registered under "NULL", so unlike an unnamed choice input it is
      // still submitted.
      if (null == ht.name) ht.name = "NULL";
      // With no children, the group is empty and getMessage skips it.
      ChoiceGroup choiceItem = new ChoiceGroup(null, Choice.POPUP, choices, null);

      // Index 0 needs no call, because a POPUP group with elements already has its first
      // element selected.
      if (0 < defVal) choiceItem.setSelectedIndex(defVal, true);
      int index = this.form.append(choiceItem);
      this.itemIndexByName.put(ht.name, new Integer(index));

      this.itemValues.addElement(vals);
      String id = ht.getAttribute("id");
      if (null != id) this.idToIndex.put(id, new Integer(index));
      return index;
    }
    return -1;
  }

  private int indexOfItem(String name)
  {
    if ((null != name) && (null != this.itemIndexByName) && (null != this.itemIndexByName.get(name)) && ((this.itemIndexByName.get(name) instanceof Integer)))
    {
      return ((Integer)this.itemIndexByName.get(name)).intValue();
    }
    return -1;
  }

  /**
   * The result is a copy of the group's values, a single-element array for any other non-null
   * entry, or null for text fields and unknown names.
   */
  private String[] getChoiceValues(String name) {
    int index = indexOfItem(name);
    if (index >= 0) {
      Object vals = this.itemValues.elementAt(index);
      if (null != vals) {
        if ((vals instanceof Vector)) {
          Vector v = (Vector)vals;
          String[] retVal = new String[v.size()];

          for (int i = 0; i < v.size(); i++) retVal[i] = ((String)v.elementAt(i));

          return retVal;
        }
        return new String[] { vals.toString() };
      }

      return null;
    }

    return null;
  }

  private String findNameByIndex(int index) {
    // This is a linear scan over all names, so each call costs time proportional to the number of
    // named items.
    Enumeration en = this.itemIndexByName.keys();
    Integer i = new Integer(index);
    while (en.hasMoreElements()) {
      String name = (String)en.nextElement();
      if (i.equals(this.itemIndexByName.get(name))) return name;
    }
    return null;
  }

  /**
   * The first mapping for an id is stored as given. Later ones overwrite the text when it is
   * non-null, but set an index only while it is still -1, so the first known position wins. For
   * example, a label stores (text, -1, -1), and a radio with that id then makes it (text, 3, 0).
   */
  private void mergeLabelMapping(String id, NamedRange lm) {
    if ((null != id) && (id.length() > 0) && (null != lm)) {
      NamedRange mappingInArray = (NamedRange)this.labelMappings.get(id);
      if (null == mappingInArray) {
        this.labelMappings.put(id, lm); return;
      }

      String newName = lm.name;
      int newGroupPos = lm.itemIndex;
      int newLabelPos = lm.elementIndex;

      if (null != newName) mappingInArray.name = newName;
      if ((-1 != newGroupPos) && (-1 == mappingInArray.itemIndex)) mappingInArray.itemIndex = newGroupPos;

      if ((-1 != newLabelPos) && (-1 == mappingInArray.elementIndex)) mappingInArray.elementIndex = newLabelPos;
    }
  }

  protected final void applyLabelMappings() {
    Enumeration en = this.labelMappings.elements();
    while (en.hasMoreElements()) {
      NamedRange lm = (NamedRange)en.nextElement();

      new StringBuffer().append("<complete>LabelMapping for label: ").append(lm.name).append(" groupPos ").append(lm.itemIndex).append(" lm.labelPosition ").append(lm.elementIndex
).toString();
      // With both indexes known, the code renames that one element. Only choice inputs set an
      // element index of 0 or more, so the cast holds. Mappings with no text, or with an item
      // index of -1, are skipped.
      this.getClass(); if ((lm.itemIndex >= 0) && (lm.elementIndex >= 0) && (null != lm.name))
      {
        ChoiceGroup group = (ChoiceGroup)this.form.get(lm.itemIndex);
        if (null != group) group.set(lm.elementIndex, lm.name, null); 
      }
      else if ((lm.itemIndex >= 0) && (lm.elementIndex == -1) && (null != lm.name))
      {
        // With no element index, the text becomes the label of the whole item, whatever its type.
        if ((this.form.get(lm.itemIndex) instanceof ChoiceGroup)) {
          ChoiceGroup choice = (ChoiceGroup)this.form.get(lm.itemIndex);
          if (null != choice) choice.setLabel(lm.name);
        } else if (null != this.form.get(lm.itemIndex)) {
          this.form.get(lm.itemIndex).setLabel(lm.name);
        }
      }
    }
  }
}
