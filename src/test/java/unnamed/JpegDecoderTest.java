package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class JpegDecoderTest {

	/** img as a low-quality JPEG with that restart interval (0: none). */
	private static byte[] jpeg(BufferedImage img, int restartInterval) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Low quality: quantisation values above 127.
		ImageWriter w = (ImageWriter) ImageIO.getImageWritersByFormatName("jpg").next();
		ImageWriteParam p = w.getDefaultWriteParam();
		p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		p.setCompressionQuality(0.05f);
		IIOMetadata meta = w.getDefaultImageMetadata(new ImageTypeSpecifier(img), p);
		if (restartInterval > 0) {
			IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree("javax_imageio_jpeg_image_1.0");
			IIOMetadataNode markers = (IIOMetadataNode) root.getElementsByTagName("markerSequence").item(0);
			IIOMetadataNode dri = new IIOMetadataNode("dri");
			dri.setAttribute("interval", String.valueOf(restartInterval));
			markers.insertBefore(dri, markers.getFirstChild());
			meta.setFromTree("javax_imageio_jpeg_image_1.0", root);
		}
		w.setOutput(ImageIO.createImageOutputStream(out));
		w.write(null, new IIOImage(img, null, meta), p);
		return out.toByteArray();
	}

	/** Decodes img as a JPEG with that restart interval (0: none), read at most piece bytes a read. */
	private static JpegDecoder decode(BufferedImage img, int restartInterval, final int piece) throws Exception {
		JpegDecoder d = new JpegDecoder();
		assertEquals(0, d.decodeImage(new ByteArrayInputStream(jpeg(img, restartInterval)) {
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, piece));
			}
		}));
		return d;
	}

	private static void assertPixel(JpegDecoder d, int x, int y, Color c) {
		int i = y * d.state.width + x;
		int[] got = {d.state.planes.y[i] & 255, d.state.planes.cb[i] & 255, d.state.planes.cr[i] & 255};
		int[] want = {c.getRed(), c.getGreen(), c.getBlue()};
		for (int k = 0; k < 3; k++) {
			assertTrue("(" + x + "," + y + ") channel " + k + ": " + got[k] + " vs " + want[k],
					Math.abs(got[k] - want[k]) < 40);
		}
	}

	/**
	 * Colour baseline JPEG (YCbCr, subsampled chroma, size not a multiple of the MCU): read at once,
	 * and with restarts every 2 of the 3 MCUs of a row, read 100 bytes a time.
	 */
	@Test
	public void decodesColourQuadrants() throws Exception {
		Color[] colours = {Color.RED, new Color(0, 160, 0), Color.BLUE, Color.WHITE};
		BufferedImage img = new BufferedImage(40, 24, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		for (int q = 0; q < 4; q++) {
			g.setColor(colours[q]);
			g.fillRect((q % 2) * 16, (q / 2) * 16, 24, 16);
		}
		for (int restart = 0; restart <= 2; restart += 2) {
			JpegDecoder d = decode(img, restart, 0 == restart ? 1 << 16 : 100);
			assertEquals(24, d.state.frameHeader.height);
			assertEquals(40, d.state.frameHeader.width);
			for (int q = 0; q < 4; q++) {
				assertPixel(d, (q % 2) * 20 + 8, (q / 2) * 12 + 8, colours[q]);
			}
		}
	}

	/** Grey-scale JPEG: one component, copied into all three planes; restarts after each of the 2 MCUs of the row. */
	@Test
	public void decodesGreyGradient() throws Exception {
		BufferedImage img = new BufferedImage(16, 8, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(40, 40, 40));
		g.fillRect(0, 0, 8, 8);
		g.setColor(new Color(200, 200, 200));
		g.fillRect(8, 0, 8, 8);
		for (int restart = 0; restart <= 1; restart++) {
			JpegDecoder d = decode(img, restart, 1 << 16);
			assertPixel(d, 3, 4, new Color(40, 40, 40));
			assertPixel(d, 12, 4, new Color(200, 200, 200));
		}
	}

	/** A page's JPEG of more than 28000 pixels, scaled by ImageLoader: every second column and row. */
	@Test
	public void scalesLargeImagesToHalfTheSize() throws Exception {
		TestDevice.init();
		BufferedImage img = new BufferedImage(200, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.BLUE);
		g.fillRect(0, 0, 200, 160);
		HttpCacheEntry entry = new HttpCacheEntry();
		entry.url = entry.key = "http://s/large.jpg";
		entry.body = jpeg(img, 0);
		entry.setHeaders(new String[] {"Content-type", "image/jpeg"});
		entry.moveToFront();
		Image scaled = ImageLoader.create(null, true, null).loadImage(entry.url, null);
		HttpCacheEntry.evictByKey(entry.key);
		assertEquals(100, scaled.getWidth());
		assertEquals(80, scaled.getHeight());
		int[] bottom = new int[1];
		scaled.getRGB(bottom, 0, 1, 50, 79, 1, 1);
		assertTrue(Integer.toHexString(bottom[0]), (bottom[0] & 0xFF) > 200);
	}
}
