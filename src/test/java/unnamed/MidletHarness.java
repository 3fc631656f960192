package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.ButtonDetaultDeviceKeyCodes;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.ui.CommandUI;

import com.vallalia.client.app.VallaliaMidlet;

/**
 * Runs the real VallaliaMidlet in headless MicroEmulator (default device, memory record stores)
 * against a StandInServerRule. MicroEmulator keeps one MIDlet per JVM: start once per test class.
 */
public class MidletHarness {

	/** A condition polled by waitFor. */
	public interface Condition {
		boolean holds() throws Exception;
	}

	public final VallaliaMidlet midlet;

	private MidletHarness(VallaliaMidlet midlet) {
		this.midlet = midlet;
	}

	/**
	 * Starts the MIDlet with the server's .jad for startPage plus extraJad (more "key: value"
	 * lines, e.g. "umcuuid: x\n", or null). Sets microedition.locale to de-DE unless set.
	 */
	public static MidletHarness start(StandInServerRule server, String startPage, String extraJad) throws Exception {
		File jad = jad(server, startPage, extraJad);
		// with the system class loader the MIDlet reads the JVM's properties; MicroEmulator sets
		// microedition.platform there but no locale: give it a device's
		if (null == System.getProperty("microedition.locale")) {
			System.setProperty("microedition.locale", "de-DE");
		}
		Headless.main(new String[] { "--appclassloader", "system", VallaliaMidlet.class.getName(),
				"--propertiesjad", jad.getAbsolutePath() });
		return new MidletHarness((VallaliaMidlet) MIDletBridge.getCurrentMIDlet());
	}

	/** A temporary .jad file: the server's .jad for startPage plus extraJad (or null). */
	public static File jad(StandInServerRule server, String startPage, String extraJad) throws Exception {
		File jad = File.createTempFile("vallalia", ".jad");
		jad.deleteOnExit();
		FileOutputStream out = new FileOutputStream(jad);
		out.write((server.jad(startPage) + (null != extraJad ? extraJad : "")).getBytes("UTF-8"));
		out.close();
		return jad;
	}

	/** Polls the condition every 50 ms until it holds (true) or timeoutMillis pass (false). */
	public static boolean waitFor(Condition condition, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(50);
		}
		return true;
	}

	/** MicroEmulator's key code of a button of its default device: UP DOWN LEFT RIGHT SELECT SOFT1 SOFT2, 0-9. */
	public static int keyCode(String button) {
		return ButtonDetaultDeviceKeyCodes.getKeyCode(ButtonName.getButtonName(button));
	}

	/** Presses and releases the button on the MIDlet's own canvas (the root panel). */
	public void press(String button) {
		GameScreen canvas = midlet.userInterface.rootPanel;
		canvas.keyPressed(keyCode(button));
		canvas.keyReleased(keyCode(button));
	}

	/** Types the letter until the main grid has the focus and the square at that index selected (true), or 10 s pass. */
	public boolean selectSquare(final char letter, final int index) throws Exception {
		final GameScreen canvas = midlet.userInterface.rootPanel;
		final GridMenu grid = midlet.userInterface.squares[0];
		return waitFor(new Condition() {
			public boolean holds() {
				if (canvas.getFocused() == grid && index != grid.getSelectedIndex()) {
					canvas.keyPressed(letter);
					canvas.keyReleased(letter);
				}
				return canvas.getFocused() == grid && index == grid.getSelectedIndex();
			}
		}, 10000);
	}

	/** Holds when the MIDlet's title bar shows that title. */
	public Condition titled(final String title) {
		return new Condition() {
			public boolean holds() {
				return title.equals(midlet.userInterface.titleBar.text);
			}
		};
	}

	/** The Displayable the MIDlet's Display shows now. */
	public Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** The commands of the current Displayable, as its soft buttons offer them. */
	public Command[] commands() {
		Vector ui = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrentUI().getCommandsUI();
		Command[] commands = new Command[ui.size()];
		for (int i = 0; i < commands.length; i++) {
			commands[i] = ((CommandUI) ui.elementAt(i)).getCommand();
		}
		return commands;
	}

	/** Fires the current Displayable's command with that label, as its soft button does. */
	public void fire(String label) {
		Command[] commands = commands();
		for (int i = 0; i < commands.length; i++) {
			if (commands[i].getLabel().equals(label)) {
				MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(commands[i], current());
				return;
			}
		}
		throw new IllegalStateException("no command " + label + " on " + current());
	}

	/** The root canvas: items, fonts, the key map (canvas().getKeyMap()), the focused item. */
	public GameScreen canvas() {
		return midlet.userInterface.rootPanel;
	}

	/** What the canvas shows: its paint (on the event thread) into an image of its size, as ARGB pixels. */
	public int[] screenshot() throws Exception {
		final GameScreen canvas = canvas();
		final Image shot = Image.createImage(canvas.getWidth(), canvas.getHeight());
		final boolean[] done = new boolean[1];
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				canvas.paint(shot.getGraphics());
				done[0] = true;
			}
		});
		waitFor(new Condition() {
			public boolean holds() {
				return done[0];
			}
		}, 5000);
		int[] pixels = new int[shot.getWidth() * shot.getHeight()];
		shot.getRGB(pixels, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
		return pixels;
	}

	/** The lines the canvas shows as messages (GameScreen.showMessage) until they expire, joined. */
	public String messages() throws Exception {
		java.lang.reflect.Field f = GameScreen.class.getDeclaredField("messages");
		f.setAccessible(true);
		Vector lines = (Vector) f.get(canvas());
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			text.append(((Object[]) lines.elementAt(i))[0]);
		}
		return text.toString();
	}

	/**
	 * From now on the URLs the MIDlet hands to platformRequest are added to the vector (MIDlet's
	 * platformRequest goes to MicroEmulator through MIDletBridge, which still serves it).
	 */
	public static Vector recordPlatformRequests() {
		final Vector urls = new Vector();
		final org.microemu.MicroEmulator emulator = MIDletBridge.getMicroEmulator();
		MIDletBridge.setMicroEmulator(new org.microemu.MicroEmulator() {
			public boolean platformRequest(String url) {
				urls.addElement(url);
				return emulator.platformRequest(url);
			}

			public org.microemu.RecordStoreManager getRecordStoreManager() {
				return emulator.getRecordStoreManager();
			}

			public org.microemu.app.launcher.Launcher getLauncher() {
				return emulator.getLauncher();
			}

			public String getAppProperty(String key) {
				return emulator.getAppProperty(key);
			}

			public java.io.InputStream getResourceAsStream(String name) {
				return emulator.getResourceAsStream(name);
			}

			public void notifyDestroyed(org.microemu.MIDletContext context) {
				emulator.notifyDestroyed(context);
			}

			public void destroyMIDletContext(org.microemu.MIDletContext context) {
				emulator.destroyMIDletContext(context);
			}

			public int checkPermission(String permission) {
				return emulator.checkPermission(permission);
			}
		});
		return urls;
	}

	/** Ends the MIDlet as its Quit command does (destroyApp, notifyDestroyed). */
	public void quit() {
		midlet.quit();
	}
}
