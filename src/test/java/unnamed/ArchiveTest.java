/*
 * Compresses data with java.util.zip and checks that InflateInputStream and ZipArchive restore it
 * byte for byte. The inflate test runs each input at three levels, with and without a sync flush;
 * the archive test writes one stored and one deflated entry and reads them back through a stream
 * that skips at most one byte per call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** Raw DEFLATE through InflateInputStream, and ZIP archives through ZipArchive. */
public class ArchiveTest {

	private static final byte[] TEXT = ("<squaceml>" + "abcabcabcabc 0123456789 the same words again and again "
			+ "the same words again and again" + "</squaceml>").getBytes();

	/**
	 * 70000 bytes is past the 65535-byte limit of one DEFLATE stored block, so NO_COMPRESSION must
	 * emit several stored blocks; the modulus 251 and the i/300 shift give a repeating pattern
	 * with a slow drift.
	 */
	private static byte[] bigText() {
		byte[] b = new byte[70000];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) ((i * 7 + i / 300) % 251);
		}
		return b;
	}

	/** Raw DEFLATE; flushed: with a sync flush (an empty stored block) after the first half. */
	private static byte[] deflate(byte[] data, int level, boolean flushed) {
		// true selects raw DEFLATE with no zlib header or checksum. The buffer, twice the input
		// plus 64, leaves room for stored output.
		Deflater d = new Deflater(level, true);
		byte[] buf = new byte[data.length * 2 + 64];
		// Unflushed, half is 0: the first setInput is empty and n starts at 0, so all data goes
		// through the finish call.
		int half = flushed ? data.length / 2 : 0;
		d.setInput(data, 0, half);
		int n = flushed ? d.deflate(buf, 0, buf.length, Deflater.SYNC_FLUSH) : 0;
		d.setInput(data, half, data.length - half);
		d.finish();
		n += d.deflate(buf, n, buf.length - n);
		byte[] out = new byte[n];
		System.arraycopy(buf, 0, out, 0, n);
		return out;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; -1 != (b = in.read());) {
			out.write(b);
		}
		return out.toByteArray();
	}

	@Test
	public void inflatesStoredFixedAndDynamicBlocks() throws Exception {
		int[] levels = {Deflater.NO_COMPRESSION, Deflater.BEST_SPEED, Deflater.BEST_COMPRESSION};
		byte[][] inputs = {TEXT, bigText()};
		for (int i = 0; i < inputs.length; i++) {
			// l runs 0 to 5: l 0 to 2 are the three levels unflushed and l 3 to 5 the same levels
			// flushed; l 4, for example, is BEST_SPEED flushed.
			for (int l = 0; l < levels.length * 2; l++) {
				boolean flushed = l >= levels.length;
				byte[] got = readAll(new InflateInputStream(new ByteArrayInputStream(
						deflate(inputs[i], levels[l % levels.length], flushed))));
				// ISO-8859-1 maps each byte to one char, so binary data compares exactly.
				assertEquals("input " + i + " level " + levels[l % levels.length] + " flushed " + flushed,
						new String(inputs[i], "ISO-8859-1"), new String(got, "ISO-8859-1"));
			}
		}
	}

	@Test
	public void readsStoredAndDeflatedEntries() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		ZipEntry stored = new ZipEntry("skin.bin");
		// A STORED entry needs its size and CRC set before putNextEntry, as ZipOutputStream checks
		// them.
		stored.setMethod(ZipEntry.STORED);
		stored.setSize(TEXT.length);
		CRC32 crc = new CRC32();
		crc.update(TEXT);
		stored.setCrc(crc.getValue());
		// An extra field: header id bytes CA FE, little-endian length 2 and two data bytes, which
		// the reader must step over to reach the data.
		stored.setExtra(new byte[] { (byte) 0xCA, (byte) 0xFE, 2, 0, 1, 2 });
		zip.putNextEntry(stored);
		zip.write(TEXT);
		zip.putNextEntry(new ZipEntry("icons/big.png"));
		zip.write(bigText());
		zip.setComment("skin");
		zip.close();

		// read from a stream whose skip moves one byte at most, as buffered and network streams may
		ZipArchive archive = new ZipArchive(new DataInputStream(new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
			public long skip(long n) throws IOException {
				return super.skip(Math.min(n, 1));
			}
		}));
		assertEquals(2, archive.entries.length);
		assertEquals("skin.bin", archive.entries[0].name);
		// ZIP method codes: 0 is stored, 8 is deflated; length is the uncompressed size.
		assertEquals(0, archive.entries[0].method);
		assertEquals(new String(TEXT), new String(archive.entries[0].data));
		assertEquals("icons/big.png", archive.entries[1].name);
		assertEquals(8, archive.entries[1].method);
		assertEquals(70000, archive.entries[1].length);
		assertEquals(new String(bigText(), "ISO-8859-1"), new String(archive.entries[1].data, "ISO-8859-1"));
	}
}
