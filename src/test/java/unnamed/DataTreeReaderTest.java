/*
 * Writes a small page tree in the binary form DataTreeReader reads, then checks the callbacks the
 * reader makes and its bounds check on name indexes. The layout is: a string count, the UTF
 * strings, the root's name index, then each node's attributes, text and child count, with each
 * child preceded by its own name index. A recorder appends every callback to one log, so a single
 * string comparison checks the order of startNode, childTarget and endNode.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The page tree: string table, root name index, then nodes (attributes, text, children). */
public class DataTreeReaderTest {

	/**
	 * Collects recorder calls as "kind name;" entries, in call order.
	 */
	private final StringBuffer log = new StringBuffer();

	private final ActionTarget recorder = new ActionTarget() {
		// Returns itself, so the children's calls go into the same log.
		public ActionTarget childTarget(String name) {
			log.append("with ").append(name).append(';');
			return this;
		}

		public void endNode(String name) {
			log.append("end ").append(name).append(';');
		}

		public void startNode(String name, String[] attrs, String text, int children, String parent) {
			log.append("node ").append(name).append('[');
			for (int i = 0; i < attrs.length; i++) {
				log.append(i == 0 ? "" : ",").append(attrs[i]);
			}
			log.append("] '").append(text).append("' ").append(children).append(' ').append(parent).append(';');
		}
	};

	/**
	 * Writes one node body: the attribute count, then for each attribute a string-table index and
	 * a UTF value, then the text and the child count.
	 */
	private static void node(DataOutputStream out, int[] attrNames, String[] attrValues, String text, int children)
			throws IOException {
		out.writeInt(attrNames.length);
		for (int i = 0; i < attrNames.length; i++) {
			out.writeInt(attrNames[i]);
			out.writeUTF(attrValues[i]);
		}
		out.writeUTF(text);
		out.writeInt(children);
	}

	/**
	 * The root has 3 children, named by indexes 1, 2 and 4 (title, squaregrid, content); index 3
	 * (bgimage) only names an attribute.
	 */
	private static DataInputStream page(int rootIndex) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		String[] strings = {"squaceml", "title", "squaregrid", "bgimage", "content"};
		out.writeInt(strings.length);
		for (int i = 0; i < strings.length; i++) {
			out.writeUTF(strings[i]);
		}
		out.writeInt(rootIndex);
		// Root body: no attributes, empty text, three children.
		node(out, new int[0], new String[0], "", 3);
		out.writeInt(1);
		node(out, new int[0], new String[0], "Hello", 0);
		out.writeInt(2);
		node(out, new int[] {3}, new String[] {"bg.jpg"}, "", 0);
		out.writeInt(4);
		node(out, new int[0], new String[0], "<p>x</p>", 0);
		return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	@Test
	public void readsTreeDepthFirst() throws IOException {
		// Cleared first, so the later assertion shows that the read itself set the flag.
		UserAgentChecks.debugEnabled = false;
		DataTreeReader.read(recorder, page(0));
		assertEquals("node squaceml[] '' 3 null;"
				+ "with squaceml;node title[] 'Hello' 0 squaceml;end title;"
				+ "with squaceml;node squaregrid[bgimage,bg.jpg] '' 0 squaceml;end squaregrid;"
				+ "with squaceml;node content[] '<p>x</p>' 0 squaceml;end content;"
				+ "end squaceml;", log.toString());
		// A node whose name contains "content" switches the debug flag on.
		assertTrue(UserAgentChecks.debugEnabled);
		// findValue compares the names at even positions of the pair array without regard to case,
		// and returns the value that follows.
		assertEquals("bg.jpg", DataTreeReader.findValue(new String[] {"BGIMAGE", "bg.jpg"}, "bgimage"));
	}

	@Test
	public void rejectsNameIndexOutsideTable() {
		try {
			// Index 5 is one past the end of the five-string table.
			DataTreeReader.read(recorder, page(5));
			fail();
		} catch (IOException expected) {
		}
	}
}
