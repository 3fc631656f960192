/*
 * Builds a windowless MicroEmulator device once per JVM so widget and skin tests can create fonts,
 * images and canvases.
 */
package unnamed;

import java.io.InputStream;
import java.util.ArrayList;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** MicroEmulator's default device without a window, as org.microemu.app.Headless sets it up (fonts, images, canvases). */
public final class TestDevice {
	/**
	 * Read and set only inside the synchronized init, so concurrent or repeated calls set up the
	 * device once.
	 */
	private static boolean ready;

	public static synchronized void init() {
		if (ready) {
			return;
		}
		EmulatorContext context = new EmulatorContext() {
			private DisplayComponent display = new NoUiDisplayComponent();
			private InputMethod input = new J2SEInputMethod();
			private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fonts; }
			// Resources resolve against this class, so a name without a leading slash is looked up
			// in the unnamed package.
			public InputStream getResourceAsStream(String name) { return TestDevice.class.getResourceAsStream(name); }
			// Every platform request is refused.
			public boolean platformRequest(String url) { return false; }
		};
		// An empty argument list with the default device descriptor makes Common load that device,
		// with J2SEDevice as its class.
		new Common(context).initParams(new ArrayList(), new DeviceEntry("Default device", null,
				"org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		ready = true;
	}
}
