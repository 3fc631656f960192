package unnamed;

/**
 * Device configuration flags, set once at start-up from the device lists and read by the UI.
 */
public final class Config {

	/**
	 * Nokia Series 40 5th edition device.
	 */
	public static boolean isNokiaS405ThedDevice = false;

	/**
	 * Nokia Series 40 low resolution device; large JPEG images are decoded to RGB and scaled down.
	 */
	public static boolean isNokiaS40LowResDevice = false;

	/**
	 * Low memory, high resolution device; native JPEG decoding first checks the free memory.
	 */
	public static boolean isLowMemHiResDevice = false;

	/**
	 * Nokia Series 40 device.
	 */
	public static boolean isNokiaSeries40Device = false;

	/**
	 * The platform encodes JPEG snapshots, so JPEG images are decoded natively.
	 */
	public static boolean supportsJpegSnapshot = false;

	/**
	 * Sony Ericsson JP-5 device.
	 */
	public static boolean isSonyEricssonJp5Device = false;

	/**
	 * RIM device: its escape key (27) is also sent as SOFTKEY_BACK and keys move the focus at once.
	 */
	public static boolean isRimDevice = false;

	/**
	 * The platform name starts with "Nokia".
	 */
	public static boolean isNokia = false;

	/**
	 * Dialog commands are added to the form instead of button items (MicroEmulator's string
	 * items take no focus, so their buttons cannot be pressed there).
	 */
	public static boolean useFormCommands = true;

	/**
	 * Typed characters do not search the grid.
	 */
	public static boolean keySearchDisabled = false;

	/**
	 * Grid labels are shifted by half the font's descent.
	 */
	public static boolean adjustGlyphBaseline = false;

	/**
	 * The grid label shift always goes down.
	 */
	public static boolean forceGlyphDown = false;

	/**
	 * Status text is shifted by half the font's descent.
	 */
	public static boolean adjustBaseline = false;

	/**
	 * Tab text is shifted by the font's descent.
	 */
	public static boolean baselineFix = false;

	/**
	 * Tabs handle positive key codes.
	 */
	public static boolean allowPositiveKeys = false;

	/**
	 * The screen paints into an off-screen buffer.
	 */
	public static boolean useBuffer = false;

	/**
	 * Debug mode of the screen.
	 */
	public static boolean debug = false;

	/**
	 * The message font is bold.
	 */
	public static boolean boldFonts = false;
}
