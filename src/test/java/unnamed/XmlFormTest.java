/*
 * Checks that XmlParser.parse, fed form markup through a FormBuilder, turns loose text, inputs, a
 * select, radio buttons and labels into LCDUI items and assembles the submit message, and that
 * malformed markup ends in AppException. TestDevice.init runs once before all tests, and build
 * gives every case a fresh builder with a fixed form URL and method.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Server form markup read by XmlParser into a FormBuilder's LCDUI form and its submit message. */
public class XmlFormTest {

	@BeforeClass
	public static void device() {
		TestDevice.init();
	}

	static FormBuilder build(String xml) throws AppException {
		// This URL and method come back as the first fields of the submit message, which the
		// prefix check below relies on.
		FormBuilder builder = new FormBuilder(null, "http://s/form", "post");
		XmlParser.parse(builder, xml);
		return builder;
	}

	@Test
	public void formMarkupBecomesItemsAndSubmitMessage() throws Exception {
		FormBuilder builder = build("Your data <label for=\"pw\">Secret</label>"
				+ "<input type=\"text\" name=\"user\" value=\"ann\"/>"
				+ "<input type=\"password\" name=\"pw\" id=\"pw\" size=\"8\" />"
				+ "<select name=\"c\"><option value=\"1\">One</option><option value=\"2\" selected=\"selected\">Two</option></select>"
				+ "<input type=\"radio\" name=\"r\" value=\"x\"/><input type=\"radio\" name=\"r\" value=\"y\" checked=\"checked\"/>"
				+ "<input type=\"hidden\" name=\"h\" value=\"v\"/><label>Thanks</label>");
		Form form = builder.getForm();
		// Six items: leading text, user, pw, select, radio group and trailing label; the label for
		// pw and the hidden input add none.
		assertEquals(6, form.size());
		assertEquals("Your data", ((StringItem) form.get(0)).getText());
		TextField user = (TextField) form.get(1);
		// The field is labelled with its name attribute, not by any label element.
		assertEquals("user", user.getLabel());
		assertEquals("ann", user.getString());
		// Masking with PASSWORD tests that flag whatever other constraint bits are set.
		assertEquals(TextField.PASSWORD, ((TextField) form.get(2)).getConstraints() & TextField.PASSWORD);
		assertEquals(8, ((TextField) form.get(2)).getMaxSize());
		ChoiceGroup select = (ChoiceGroup) form.get(3);
		assertEquals("Two", select.getString(1));
		// Index 1, because the second option carries selected.
		assertEquals(1, select.getSelectedIndex());
		// Both radio inputs share the name r, so they form one group of two entries.
		assertEquals(2, ((ChoiceGroup) form.get(4)).size());
		assertEquals("Thanks", ((StringItem) form.get(5)).getText());

		TaggedValue message = builder.getMessage();
		assertEquals(VallaliaSender.parsedFormSubmit, message.id);
		String all = "";
		String[] fields = (String[]) message.value;
		// Joining with ';' lets each check look for a name and its value side by side.
		for (int i = 0; i < fields.length; i++) all += fields[i] + ";";
		assertTrue(all, all.startsWith("vallalia:form;x_vallalia_form_url;http://s/form;x_vallalia_form_method;post;"));
		assertTrue(all, all.indexOf("x_vallalia_form_item_user;ann;") > 0);
		// The message holds the selected option's value "2", not its text "Two".
		assertTrue(all, all.indexOf("x_vallalia_form_item_c;2;") > 0);
		assertTrue(all, all.indexOf("x_vallalia_form_item_r;y;") > 0);
		assertTrue(all, all.indexOf("x_vallalia_form_item_h;v;") > 0);
	}

	@Test
	public void brokenMarkupIsRejected() throws Exception {
		// a failed parse leaves no open element behind for the next one
		String[] broken = { "<select name=\"c\"><option>One</select>", "<input type=\"text\" name=\"a\"", "text <", "<p>x</b>", "</p>",
				"<form><input type=\"text\" name=\"a\">" };
		for (int i = 0; i < broken.length; i++) {
			try {
				build(broken[i]);
				fail(broken[i]);
			} catch (AppException expected) {
			}
		}
		assertEquals(1, build("<label>ok</label>").getForm().size());
	}
}
