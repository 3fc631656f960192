package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The skin program CanvasListener runs: ops and names are matched by name (here in another order
 * than SkinOps.prop), the program runs for the display size, again only when it changes, and
 * applyTo sets its values on the widgets of that type.
 */
public class SkinProgramTest {
	private static final String[] OPS = { "end", "table", "mod", "root", "string", "get", "set", "call", "float", "sub" };
	private static final String[] NAMES = { "DISPLAY", "width", "height", "titleBar", "x", "y", "textColor", "min", "image" };
	private final ByteArrayOutputStream code = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(code);

	private SkinProgramTest op(String op, Object... operands) throws Exception {
		out.writeInt(java.util.Arrays.asList(OPS).indexOf(op));
		for (Object o : operands) {
			if (o instanceof Float) {
				out.writeFloat((Float) o);
			} else if (o instanceof Integer) {
				out.writeInt((Integer) o);
			} else if (op.equals("string")) {
				out.writeUTF((String) o);
			} else {
				out.writeInt(java.util.Arrays.asList(NAMES).indexOf(o));
			}
		}
		return this;
	}

	/** Stores the top of the stack as titleBar's attribute. */
	private SkinProgramTest setTitleBar(String attribute) throws Exception {
		return op("root").op("get", "titleBar").op("set", attribute);
	}

	@Test
	public void skinProgramRunsForTheDisplaySizeAndSetsWidgetsByType() throws Exception {
		TestDevice.init();
		op("table").op("root").op("set", "titleBar");
		// width = DISPLAY.width - 10 (sub takes the top minus the next)
		op("float", 10f).op("root").op("get", "DISPLAY").op("get", "width").op("sub").setTitleBar("width");
		// x = min(150, DISPLAY.height)
		op("float", 150f).op("root").op("get", "DISPLAY").op("get", "height").op("call", "min", 2).setTitleBar("x");
		// y = 20 % 3, height = image("a.png").height, textColor = "FF0000"
		op("float", 3f).op("float", 20f).op("mod").setTitleBar("y");
		op("string", "a.png").op("call", "image", 1).op("get", "height").setTitleBar("height");
		op("string", "FF0000").setTitleBar("textColor");
		op("end");

		ByteArrayOutputStream bin = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bin);
		for (String[] names : new String[][] { OPS, NAMES }) {
			d.writeInt(names.length);
			for (String n : names) {
				d.writeUTF(n);
			}
		}
		d.writeInt(0);
		code.writeTo(d);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(7, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(zip);
		z.putNextEntry(new ZipEntry("skin.bin"));
		bin.writeTo(z);
		z.putNextEntry(new ZipEntry("A.PNG"));
		png.writeTo(z);
		z.close();
		CanvasListener skin = new CanvasListener(new ZipArchive(new DataInputStream(new ByteArrayInputStream(zip.toByteArray()))));

		WidgetTestSupport t = new WidgetTestSupport();
		BaseScreen title = new BaseScreen(t.screen, "titleBar");
		BaseScreen other = new BaseScreen(t.screen, "bottomBar");
		assertTrue(skin.layout(176, 220));
		skin.applyTo(title);
		skin.applyTo(other);
		assertEquals(166, title.width);
		assertEquals(150, title.x);
		assertEquals(2, title.y);
		assertEquals(3, title.height);
		assertEquals(0xFFFF0000, title.textColor);
		assertEquals(0, other.width);
		assertFalse("same size, no new run", skin.layout(176, 220));
		assertTrue(skin.layout(320, 100));
		skin.applyTo(title);
		assertEquals(310, title.width);
		assertEquals(100, title.x);
		// a method code is found at its name's place in the skin's names
		int[] codes = ResourceLoader.mapIndices(NAMES, ResourceLoader.readTable("/com/vallalia/client/skin/SkinMethods.prop"));
		assertEquals(2, ResourceLoader.indexOfCode(codes, 6));
	}
}
