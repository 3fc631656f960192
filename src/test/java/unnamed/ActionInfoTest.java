/*
 * Serializes a small page tree into the binary form that DataTreeReader.read takes, reads it into
 * a Page and checks the ActionInfo of each square: its tool-tip entries, title, link, access key
 * and color. The first square has two action children; the second has only a link and a color, so
 * it shows the defaults for what is missing.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The squares of a page and the tool-tip entries their actions give. */
public class ActionInfoTest {
	/**
	 * Element and attribute names, referenced everywhere by index: squaceml 0, squaregrid 1,
	 * square 2, action 3, then the attributes title 4, link 5, accesskey 6 and color 7.
	 */
	private static final String[] NAMES = { "squaceml", "squaregrid", "square", "action", "title", "link", "accesskey", "color" };

	/** A node is {name index, attribute pairs {name index, value}, child nodes}. */
	private static void write(DataOutputStream o, Object[] node) throws Exception {
		Object[] attrs = (Object[]) node[1];
		Object[] children = (Object[]) node[2];
		// Per node: the attribute count, each pair as an int index and a UTF value, an empty UTF
		// string, the child count, then each child as its own name index followed by its recursive
		// encoding.
		o.writeInt(attrs.length / 2);
		for (int i = 0; i < attrs.length; i += 2) {
			o.writeInt(((Integer) attrs[i]).intValue());
			o.writeUTF((String) attrs[i + 1]);
		}
		o.writeUTF("");
		o.writeInt(children.length);
		for (int i = 0; i < children.length; i++) {
			o.writeInt(((Integer) ((Object[]) children[i])[0]).intValue());
			write(o, (Object[]) children[i]);
		}
	}

	private static Object[] node(int name, Object[] attrs, Object[] children) {
		return new Object[] { new Integer(name), attrs, children };
	}

	private static Integer n(int i) {
		return new Integer(i);
	}

	@Test
	public void tooltipEntriesComeFromTheSquaresActions() throws Exception {
		Object[] none = new Object[0];
		Object[] news = node(2, new Object[] { n(4), "News", n(5), "/news", n(6), "n", n(7), "#3366CC" }, new Object[] {
				node(3, new Object[] { n(4), "Add to My Stuff", n(5), "action:add:square=?" }, none),
				node(3, new Object[] { n(4), "Share", n(5), "vallalia:share" }, none) });
		Object[] plain = node(2, new Object[] { n(5), "/x", n(7), "803366CC" }, none);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		o.writeInt(NAMES.length);
		for (int i = 0; i < NAMES.length; i++) {
			o.writeUTF(NAMES[i]);
		}
		// Stands where write puts a child's name index; the root passed next is node 0.
		o.writeInt(0);
		write(o, node(0, none, new Object[] { node(1, none, new Object[] { news, plain }) }));
		Page page = new Page();
		DataTreeReader.read(page, new DataInputStream(new ByteArrayInputStream(b.toByteArray())));

		ActionInfo info = page.getSquare(0);
		String[][] entries = info.getEntries();
		assertEquals(2, entries.length);
		assertEquals("Add to My Stuff", entries[0][0]);
		assertEquals("action:add:square=?", entries[0][1]);
		assertEquals("Share", entries[1][0]);
		assertEquals("vallalia:share", entries[1][1]);
		assertEquals("News", info.getTitle());
		assertEquals("/news", info.getLink());
		assertEquals('n', info.getActionId());
		// A six-digit color gets an opaque 0xFF alpha, while the eight-digit 803366CC below keeps
		// its 0x80 alpha.
		assertEquals(0xFF3366CC, info.getIntValue().intValue());

		// A square without actions, title or key.
		info = page.getSquare(1);
		// An absent title gives null but an absent label gives the empty string, and no access key
		// gives -1.
		assertNull(info.getEntries());
		assertNull(info.getTitle());
		assertEquals("", info.getLabel());
		assertEquals(-1, info.getActionId());
		assertEquals(0x803366CC, info.getIntValue().intValue());
	}
}
