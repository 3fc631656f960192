// Stand-in for the Vallalia content server: a page tree node and its bin/squaceml encoding
// (string table of node and attribute names, root name index, then each node as its attribute
// pairs, its text and its named children).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PageTree {
    public final String name;
    public final List<String[]> attributes = new ArrayList<String[]>();
    public String text = "";
    public final List<PageTree> children = new ArrayList<PageTree>();

    public PageTree(String name) {
        this.name = name;
    }

    /** Sets an attribute when the value is not null; returns this node. */
    public PageTree attr(String key, String value) {
        if (value != null) {
            attributes.add(new String[] { key, value });
        }
        return this;
    }

    /** Adds and returns a child node. */
    public PageTree add(String childName) {
        PageTree child = new PageTree(childName);
        children.add(child);
        return child;
    }

    public byte[] encode() throws IOException {
        List<String> names = new ArrayList<String>();
        collectNames(names);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(names.size());
        for (String n : names) {
            out.writeUTF(n);
        }
        out.writeInt(names.indexOf(name));
        write(out, names);
        out.flush();
        return bytes.toByteArray();
    }

    private void collectNames(List<String> names) {
        if (!names.contains(name)) {
            names.add(name);
        }
        for (String[] a : attributes) {
            if (!names.contains(a[0])) {
                names.add(a[0]);
            }
        }
        for (PageTree c : children) {
            c.collectNames(names);
        }
    }

    private void write(DataOutputStream out, List<String> names) throws IOException {
        out.writeInt(attributes.size());
        for (String[] a : attributes) {
            out.writeInt(names.indexOf(a[0]));
            out.writeUTF(a[1]);
        }
        out.writeUTF(text == null ? "" : text);
        out.writeInt(children.size());
        for (PageTree c : children) {
            out.writeInt(names.indexOf(c.name));
            c.write(out, names);
        }
    }
}
