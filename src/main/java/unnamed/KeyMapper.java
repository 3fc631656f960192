/*
 * Maps platform key codes to internal symbolic names through two caller-supplied tables, so the
 * rest of the client can test keys by name. A key code is turned into its decimal string and
 * looked up in the names table. Each direction test accepts either the Canvas game action or a
 * matching mapped name.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

/**
 * Utility class to provide layer of insulation between platform specific key 
 * values and those used internally by the vallalia client framework.
 */
public final class KeyMapper {
	
	/**
	 * Both tables are kept as passed in, not copied, so later changes by the caller are seen here.
	 */
	private Hashtable valueMap;
	private Hashtable keyNames;

	// internal symbolic names

	// directional cursor
	private static String keyDownName = "DOWN";
	private static String keyUpName = "UP";
	private static String keyRightName = "RIGHT";
	private static String keyLeftName = "LEFT";

	// softkey names
	public static String softkeyForward = "SOFTKEY_FORWARD";
	public static String softkeyBack = "SOFTKEY_BACK";
	public static String softkeySelect = "SOFTKEY_SELECT";
	/**
	 * This name is not among those that isKnownKey accepts.
	 */
	public static String hasJogDial = "hasjogdial";
			
	public KeyMapper(Hashtable keyNames, Hashtable valueMap) {
		this.keyNames = keyNames;
		this.valueMap = valueMap;
	}
	
	// default constructor not used
	private KeyMapper() {}	
	
	/**
	 * Seven fixed names count as known; a null name throws NullPointerException.
	 */
	public static boolean isKnownKey(String name) {
		if ( name.equals(keyDownName) || 
				name.equals(keyLeftName) ||
						name.equals(keyRightName) ||
								name.equals(softkeyBack) ||
										name.equals(softkeyForward) ||
												name.equals(softkeySelect) ||
														name.equals(keyUpName) ) {
			return true;
		}
		return false;
	}
	public final Object getValue(Object key) {
		return valueMap.get(key);
	}
	/**
	 * The code is looked up as a string, so -6 is looked up as "-6"; unmapped codes yield null.
	 */
	public final String getKeyName(int keyCode) {
		return (String)keyNames.get(keyCode + "");
	}
	
	
	/**
	 * The game action is checked first; the name lookup covers keys that have no Canvas action.
	 */
	public final boolean isUp(int code, int action) {
		if (Canvas.UP == action) return true;
		if (keyUpName.equals(getKeyName(code))) return true;
		return false;
	}
	public final boolean isDown(int code, int action) {
		if (Canvas.DOWN == action) return true;
		if (keyDownName.equals(getKeyName(code))) return true;
		return false;
	}
	public final boolean isLeft(int code, int action) {
		if (Canvas.LEFT == action) return true;
		if (keyLeftName.equals(getKeyName(code))) return true;
		return false;
	}
	public final boolean isRight(int code, int action) {
		if (Canvas.RIGHT == action) return true;
		if (keyRightName.equals(getKeyName(code))) return true;
		return false;
	}
}
