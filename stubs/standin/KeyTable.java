// Stand-in for the Vallalia content server: the KEYTABLE for MicroEmulator's default device. The
// buttons come from the device descriptor (org/microemu/device/default/device.xml in
// microemu-javase): arrows, SELECT and the left/right soft buttons; a button's key code is its
// keyCode attribute, else MicroEmulator's default code for that button name.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.microemu.device.impl.ButtonDetaultDeviceKeyCodes;
import org.microemu.device.impl.ButtonName;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class KeyTable {
    public static final String DEVICE = "/org/microemu/device/default/device.xml";

    /** {name, value} pairs: UP DOWN LEFT RIGHT SOFTKEY_SELECT SOFTKEY_BACK SOFTKEY_FORWARD, hasjogdial. */
    public static List<String[]> pairs() throws IOException {
        List<String[]> pairs = new ArrayList<String[]>();
        InputStream in = KeyTable.class.getResourceAsStream(DEVICE);
        if (in == null) {
            throw new IOException(DEVICE + " not found on the class path");
        }
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException("cannot read " + DEVICE + ": " + e);
        } finally {
            in.close();
        }
        add(pairs, doc, "button", "UP", null, "UP");
        add(pairs, doc, "button", "DOWN", null, "DOWN");
        add(pairs, doc, "button", "LEFT", null, "LEFT");
        add(pairs, doc, "button", "RIGHT", null, "RIGHT");
        add(pairs, doc, "button", "SELECT", null, "SOFTKEY_SELECT");
        // The left soft button carries BACK commands, the right one OK/SCREEN.
        add(pairs, doc, "softbutton", null, "LEFT", "SOFTKEY_BACK");
        add(pairs, doc, "softbutton", null, "RIGHT", "SOFTKEY_FORWARD");
        pairs.add(new String[] { "hasjogdial", "false" });
        return pairs;
    }

    private static void add(List<String[]> pairs, Document doc, String element, String name, String alignment,
            String keyName) throws IOException {
        NodeList nodes = doc.getElementsByTagName(element);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            if ((name != null && name.equals(e.getAttribute("name")))
                    || (alignment != null && alignment.equalsIgnoreCase(e.getAttribute("alignment")))) {
                String code = e.getAttribute("keyCode");
                if (code.length() == 0) {
                    code = String.valueOf(ButtonDetaultDeviceKeyCodes.getKeyCode(ButtonName.getButtonName(e.getAttribute("name"))));
                }
                pairs.add(new String[] { keyName, code });
                return;
            }
        }
        throw new IOException(DEVICE + " has no " + element + " " + (name != null ? name : alignment));
    }

    private KeyTable() {
    }
}
