// Stand-in for the Vallalia content server: the frames of its wire protocol (long id, UTF tag,
// long body length, body; a batch or a response ends with the frame -1 "EOS" 0). A response
// starts with REQUESTOBJECTCOUNT, the number of objects (DATA, ZDATA, SKINBUNDLE) it carries.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Wire {

    /** One frame of a request batch. */
    public static final class Frame {
        public final long id;
        public final String tag;
        public final byte[] body;

        Frame(long id, String tag, byte[] body) {
            this.id = id;
            this.tag = tag;
            this.body = body;
        }

        /** The body as a stream, read field by field. */
        public DataInputStream in() {
            return new DataInputStream(new ByteArrayInputStream(body));
        }

        public String toString() {
            return tag + "#" + id + "(" + body.length + " bytes)";
        }
    }

    /** The frames of a batch up to its EOS (the EOS itself is not returned). */
    public static List<Frame> readBatch(byte[] batch) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(batch));
        List<Frame> frames = new ArrayList<Frame>();
        while (true) {
            long id;
            try {
                id = in.readLong();
            } catch (EOFException e) {
                throw new IOException("batch ends without EOS after " + frames);
            }
            String tag = in.readUTF();
            long length = in.readLong();
            if ("EOS".equalsIgnoreCase(tag)) {
                return frames;
            }
            if (length < 0 || length > in.available()) {
                throw new IOException("frame " + tag + "#" + id + " has a bad length " + length);
            }
            byte[] body = new byte[(int) length];
            in.readFully(body);
            frames.add(new Frame(id, tag, body));
        }
    }

    /** The frames of a response, written one after the other; end() closes it with EOS. */
    public static final class Response {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(bytes);
        private final List<String> tags = new ArrayList<String>();
        private int objects = 0;

        /** Writes a frame whose body the given writer fills. */
        public void frame(long id, String tag, Body body) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            if (body != null) {
                body.write(d);
            }
            d.flush();
            out.writeLong(id);
            out.writeUTF(tag);
            out.writeLong(b.size());
            b.writeTo(out);
            tags.add(tag);
            if ("DATA".equals(tag) || "ZDATA".equals(tag) || "SKINBUNDLE".equals(tag)) {
                objects++;
            }
        }

        /** Tags written so far, for the log. */
        public List<String> tags() {
            return tags;
        }

        /** DATA, ZDATA and SKINBUNDLE frames written so far. */
        public int objects() {
            return objects;
        }

        /** The response: REQUESTOBJECTCOUNT (when it has objects), the frames, EOS. */
        public byte[] end() throws IOException {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(all);
            if (objects > 0) {
                d.writeLong(-1);
                d.writeUTF("REQUESTOBJECTCOUNT");
                d.writeLong(4);
                d.writeInt(objects);
            }
            out.flush();
            bytes.writeTo(d);
            d.writeLong(-1);
            d.writeUTF("EOS");
            d.writeLong(0);
            d.flush();
            return all.toByteArray();
        }
    }

    /** Writes the body of one frame. */
    public interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    private Wire() {
    }
}
