package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class ActionInfoTest {
	private static final String[] NAMES = { "square", "action", "title", "link", "accesskey", "color" };

	/** Writes a node: attributes as {name index, value}, then the children's node names and bodies. */
	private static void node(DataOutputStream o, Object[] attrs, Object[][] children) throws Exception {
		o.writeInt(attrs.length / 2);
		for (int i = 0; i < attrs.length; i += 2) {
			o.writeInt(((Integer) attrs[i]).intValue());
			o.writeUTF((String) attrs[i + 1]);
		}
		o.writeUTF("");
		o.writeInt(children.length);
		for (int i = 0; i < children.length; i++) {
			o.writeInt(1);
			node(o, children[i], new Object[0][]);
		}
	}

	private static ActionInfo read(Object[] attrs, Object[][] actions) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		o.writeInt(NAMES.length);
		for (int i = 0; i < NAMES.length; i++) {
			o.writeUTF(NAMES[i]);
		}
		o.writeInt(0);
		node(o, attrs, actions);
		ActionInfo info = new ActionInfo();
		DataTreeReader.read(info, new DataInputStream(new ByteArrayInputStream(b.toByteArray())));
		return info;
	}

	private static Integer n(int i) {
		return new Integer(i);
	}

	@Test
	public void tooltipEntriesComeFromTheSquaresActions() throws Exception {
		ActionInfo info = read(new Object[] { n(2), "News", n(3), "/news", n(4), "n", n(5), "#3366CC" },
				new Object[][] { { n(2), "Add to My Stuff", n(3), "action:add:square=?" },
						{ n(2), "Share", n(3), "vallalia:share" } });
		String[][] entries = info.getEntries();
		assertEquals(2, entries.length);
		assertEquals("Add to My Stuff", entries[0][0]);
		assertEquals("action:add:square=?", entries[0][1]);
		assertEquals("Share", entries[1][0]);
		assertEquals("vallalia:share", entries[1][1]);
		assertEquals("News", info.getTitle());
		assertEquals("/news", info.getLink());
		assertEquals('n', info.getActionId());
		assertEquals(0xFF3366CC, info.getIntValue().intValue());
	}

	@Test
	public void aSquareWithoutActionsOrKeyHasNone() throws Exception {
		ActionInfo info = read(new Object[] { n(3), "/x", n(5), "803366CC" }, new Object[0][]);
		assertNull(info.getEntries());
		assertNull(info.getTitle());
		assertEquals("", info.getLabel());
		assertEquals(-1, info.getActionId());
		assertEquals(0x803366CC, info.getIntValue().intValue());
	}
}
