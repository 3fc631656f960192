/*
 * Reads a ZIP archive sequentially from a stream into FieldData entries holding each file's name,
 * method and expanded bytes. Local file headers are parsed in order, stored data copied and
 * deflated data expanded through InflateInputStream; central directory records are then stepped
 * over and the end record is required. Only the local headers supply entries, in archive order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ZipArchive {

    public FieldData[] entries;

    /**
     * DataInputStream reads big-endian while ZIP fields are little-endian, so each field is
     * byte-reversed: bytes 10 00 read as 0x1000 become 0x0010, which is 16.
     */
    private static int swapInt(int v) {
        return (v >>> 24) |
            ((v & 0x00FF0000) >> 8) |
            ((v & 0x0000FF00) << 8) |
            (v << 24);
    }

    private static short swapShort(short v) {
        return (short)((v >> 8) & 0xFF | ((v & 0xFF) << 8));
    }

    public ZipArchive(DataInputStream dis) throws IOException {
        int n,v;
        byte[] b;
        FieldData field;
        InputStream decompressor;
        ByteArrayOutputStream bos;
        Vector fields = new Vector();

        // Local file headers
        n = dis.readInt();
        // Signatures are read as big-endian ints, so the ZIP marker bytes compare against these
        // constants.
        while (0x504B0304 == n) {
            field = new FieldData();
            // Fields follow the local header layout: version, flags, method, time, date, CRC-32,
            // both sizes, then name and extra lengths.
            dis.skipBytes(2);
            // General purpose flags
            dis.readShort();
            int method = swapShort(dis.readShort());
            dis.skipBytes(2);
            dis.skipBytes(2);
            // CRC-32 and compressed size
            dis.readInt();
            dis.readInt();
            int uncompressed = swapInt(dis.readInt());
            // The mask undoes sign extension so lengths up to 65535 stay positive.
            int fileNameLength = swapShort(dis.readShort()) & 0xFFFF;
            int extraFieldLength = swapShort(dis.readShort()) & 0xFFFF;
            if (uncompressed < 0) {
                throw new IOException("invalid entry size:" + uncompressed);
            }
            b = new byte[fileNameLength];
            dis.readFully(b);
            field.name = new String(b);
            dis.skipBytes(extraFieldLength);
            field.method = (short) method;
            field.length = uncompressed;
            switch (method) {
                case 0:
                    // Stored
                    field.data = new byte[field.length];
                    dis.readFully(field.data);
                    break;
                case 8:
                    // Deflated
                    bos = new ByteArrayOutputStream();
                    decompressor = new InflateInputStream(dis);
                    // Bytes are collected one at a time until the decompressor reports the end.
                    while (-1 != (n = decompressor.read())) {
                        bos.write(n);
                    }
                    field.data = bos.toByteArray();
                    break;
                default:
                    throw new IOException("method:" + field.method + " not supported");
            }

            // Skip over data descriptor
            if ((n = dis.readInt()) == 0x504B0708) {
                dis.readInt();
                dis.readInt();
                field.length = swapInt(dis.readInt());
                n = dis.readInt();
            }
            fields.addElement(field);
        }

        // Central directory file header
        while (0x504B0102 == n) {
            // Skips the fixed fields before the three lengths, the twelve bytes after them, then
            // the variable name, extra field and comment.
            dis.skipBytes(24);
            int fileNameLength = swapShort(dis.readShort()) & 0xFFFF;
            int extraFieldLength = swapShort(dis.readShort()) & 0xFFFF;
            int fileCommentLength = swapShort(dis.readShort()) & 0xFFFF;
            dis.skipBytes(12);
            dis.skipBytes(fileNameLength + extraFieldLength + fileCommentLength);
            n = dis.readInt();
        }

        // End of central directory record
        if (0x504B0506 != n) {
            throw new IOException("Central directory end expected");
        }
        // Skips the fixed part of the end record, then its comment, whose length is the short read
        // here.
        dis.skipBytes(16);
        n = swapShort(dis.readShort()) & 0xFFFF;
        dis.skipBytes(n);

        this.entries = new FieldData[fields.size()];
        for (v = 0; v < fields.size(); v++) {
            this.entries[v] = (FieldData) fields.elementAt(v);
        }
    }
}
