/*
 * Builds forms from markup with FormBuilder and XmlParser, then checks the items made for each
 * input type and the name and value pairs that getMessage returns. The message is a flat String
 * array, which parameters joins with semicolons so that a name and its value can be found as one
 * substring. The device is set up once before either test builds a form.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Field kinds and submit parameters XmlFormTest leaves out: phone, email, checkbox, labels by id, the default method. */
public class FormRulesTest {

	@BeforeClass
	public static void device() {
		TestDevice.init();
	}

	private static String parameters(FormBuilder builder) {
		// Entries alternate after a leading marker, as the expected prefix below shows: form URL
		// name and value, method name and value, then one name and value per sent field.
		String[] fields = (String[]) builder.getMessage().value;
		String all = "";
		for (int i = 0; i < fields.length; i++) {
			all += fields[i] + ";";
		}
		return all;
	}

	@Test
	public void phoneEmailCheckboxRadioAndLabelsByIdWithDefaultMethod() throws Exception {
		// The markup gives no method attribute, so GET is sent.
		FormBuilder builder = new FormBuilder(null, "http://s/form", null);
		XmlParser.parse(builder, "<input type=\"phone\" name=\"p\" id=\"p\"/><label for=\"p\">Phone</label>"
				+ "<input type=\"email\" name=\"m\"/>"
				+ "<input type=\"checkbox\" name=\"news\" id=\"n\" value=\"yes\"/><label for=\"n\">Send news</label>"
				+ "<input type=\"radio\" name=\"s\" id=\"a\" value=\"a\"/><label for=\"a\">Small</label>"
				+ "<input type=\"radio\" name=\"s\" id=\"b\" value=\"b\" checked=\"checked\"/><label for=\"b\">Large</label>");
		Form form = builder.getForm();
		// Five inputs give four items because the two radios sharing a name become one
		// ChoiceGroup.
		assertEquals(4, form.size());
		TextField phone = (TextField) form.get(0);
		assertEquals("Phone", phone.getLabel());
		assertEquals(TextField.PHONENUMBER, phone.getConstraints() & TextField.CONSTRAINT_MASK);
		TextField mail = (TextField) form.get(1);
		// With no label pointing at it, the field shows its name as its label.
		assertEquals("m", mail.getLabel());
		assertEquals(TextField.EMAILADDR, mail.getConstraints() & TextField.CONSTRAINT_MASK);
		ChoiceGroup news = (ChoiceGroup) form.get(2);
		assertEquals("Send news", news.getString(0));
		ChoiceGroup size = (ChoiceGroup) form.get(3);
		// The radio marked checked is selected, at index 1.
		assertEquals(1, size.getSelectedIndex());
		assertEquals("Small", size.getString(0));
		assertEquals("Large", size.getString(1));

		phone.setString("12345");
		String all = parameters(builder);
		assertTrue(all, all.startsWith("vallalia:form;x_vallalia_form_url;http://s/form;x_vallalia_form_method;GET;"));
		assertTrue(all, all.indexOf("x_vallalia_form_item_p;12345;") > 0);
		// An empty field still sends its name, with an empty value.
		assertTrue(all, all.indexOf("x_vallalia_form_item_m;;") > 0);
		assertTrue(all, all.indexOf("x_vallalia_form_item_s;b;") > 0);
		// an unchecked checkbox is not sent; checked, it sends its value (not its label)
		assertEquals(all, -1, all.indexOf("news"));
		// Selecting the checkbox's only entry makes it checked, so its name and value now appear.
		news.setSelectedIndex(0, true);
		all = parameters(builder);
		assertTrue(all, all.indexOf("x_vallalia_form_item_news;yes;") > 0);
	}

	@Test
	public void fieldsWithoutNameOrValueOfUnknownTypeOrWithLongValues() throws Exception {
		FormBuilder builder = XmlFormTest.build("<input type=\"hidden\" name=\"h\"/>"
				+ "<input type=\"checkbox\" value=\"c\"/><input type=\"radio\" value=\"r\"/>"
				+ "<input type=\"button\" name=\"b\" value=\"Go\"></input>"
				+ "<input type=\"text\" name=\"t\" value=\"a>b is long\" size=\"4\"/>");
		Form form = builder.getForm();
		// Of the five inputs only three become items; the text field is the last of them.
		assertEquals(3, form.size());
		// The whole value is kept, even though size is 4 and the value contains >.
		assertEquals("a>b is long", ((TextField) form.get(2)).getString());
		// only the named text field is sent
		String all = parameters(builder);
		// Here the method is post, unlike the GET default in the test above.
		assertTrue(all, all.endsWith("_method;post;x_vallalia_form_item_t;a>b is long;"));
	}
}
