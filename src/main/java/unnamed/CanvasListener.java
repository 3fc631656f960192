/*
 * Loads a skin from an unpacked archive and runs it to style widgets. The constructor keeps the
 * bytes of the entry named skin.bin and decodes each PNG and JPEG entry into an Image keyed by its
 * upper-cased name. layout runs skin.bin as a small stack program whenever the screen size
 * changes, building nested tables keyed by indexes into the skin's method-name list, and
 * callMethod serves the program's calls. applyTo then copies the table for a widget's type onto
 * that widget, so layout must run first because it creates the state table.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class CanvasListener {

    /**
     * Name-to-code tables loaded once for all instances; layout maps the skin's own op and method
     * names through them, so the numbers inside skin.bin are indexes into the skin's lists rather
     * than fixed codes.
     */
    private static LabeledIndex[] skinOps;
    private static LabeledIndex[] skinMethods;

    /**
     * Root table built by layout, keyed by Integer indexes into methodNames, holding whatever
     * values the program stores; null until layout first runs.
     */
    private Hashtable state;

    /**
     * Names read from the head of skin.bin; instruction and call operands are indexes into these
     * lists.
     */
    private String[] opNames;
    private String[] methodNames;

    /**
     * One code per name, parallel to opNames and methodNames; a method name whose code is -1 is
     * rejected when called.
     */
    private int[] opCodes;
    private int[] methodKeys;

    static {
        try {
            skinOps = ResourceLoader.readTable("/com/vallalia/client/skin/SkinOps.prop");
            skinMethods = ResourceLoader.readTable("/com/vallalia/client/skin/SkinMethods.prop");
        } catch (IOException e) {
        }
    }
    private Hashtable images = new Hashtable();
    /**
     * Size of the last layout; the initial -1 makes the first call run the program.
     */
    private int lastWidth = -1;
    private int lastHeight = -1;
    private byte[] skinData;

    /**
     * Names are upper-cased for both the extension test and the key, so image lookups ignore case,
     * and a later entry with the same upper-cased name replaces the earlier one. If no entry is
     * named skin.bin, skinData stays null.
     */
    public CanvasListener(ZipArchive zipFile) {
        FieldData field;
        Image img;

        for (int n = 0; n < zipFile.entries.length; n++) {
            field = zipFile.entries[n];

            // This match is case-sensitive, unlike the image extension tests.
            if (field.name.equals("skin.bin")) {
                this.skinData = field.data;
            } else if (field.name.toUpperCase().endsWith(".PNG")) {
                img = Image.createImage(field.data, 0, field.data.length);
                images.put(field.name.toUpperCase(), img);
            } else if (field.name.toUpperCase().endsWith(".JPG") || field.name.toUpperCase().endsWith(".JPEG")) {
                JpegDecoder builder = new JpegDecoder();
                builder.decodeImage(new ByteArrayInputStream(field.data));
                img = builder.toImage();
                images.put(field.name.toUpperCase(), img);
            }
        }
    }

    /**
     * Returns false without work when the size matches the last run. Otherwise the whole program
     * is parsed and run from the start, replacing state, so tables from an earlier size are
     * dropped. An IOException from a malformed stream stops the run, keeps whatever state was
     * built, and still records the size and returns true.
     */
    public final boolean layout(int width, int height) {
        if (this.lastWidth == width && this.lastHeight == height) {
            return false;
        }
        try {
            // skin.bin holds the op-name list, the method-name list, four uninterpreted bytes,
            // then instructions; each list is an int count followed by that many UTF strings.
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(skinData));
            this.opNames = readStringArray(dis);
            this.methodNames = readStringArray(dis);
            this.opCodes = ResourceLoader.mapIndices(this.opNames, skinOps);
            this.methodKeys = ResourceLoader.mapIndices(this.methodNames, skinMethods);

            this.state = new Hashtable();
            int n;
            int m;
            Object container;
            Object[] arguments;
            Object parameter;

            // Method key 4 is the display
            if (-1 != ResourceLoader.indexOfCode(methodKeys, 4)) {
                // The display table is created only when the skin names DISPLAY, and width and
                // height go under the indexes of the names "width" and "height", so a name absent
                // from methodNames is not stored.
                container = new Hashtable();
                putNamed(state, "DISPLAY", container);
                putNamed((Hashtable) container, "width", new Float(width));
                putNamed((Hashtable) container, "height", new Float(height));
            }

            dis.skip(4);
            boolean running = true;
            // Operand stack shared by all instructions; each instruction is an int index into
            // opNames followed by its own operands.
            Stack stack = new Stack();
            while (running) {
                // checkIndex turns a bad op index into an IOException, ending the run.
                int opcode = checkIndex(dis.readInt(), opCodes.length);
                switch (opCodes[opcode]) {
                    case 0:
                        // Push the root state
                        stack.push(state);
                        break;
                    case 1:
                        // Read a property of the popped value
                        container = stack.pop();
                        // For a table the int operand is used directly as the key, and a missing
                        // key pushes null; for an Image or Font it is an index into methodNames
                        // whose code picks the measure, codes 5 and 6 giving width and height and
                        // code 8 font height. Any other value or code pushes 0.
                        n = dis.readInt();
                        parameter = null;
                        if (container instanceof Hashtable) {
                            parameter = ((Hashtable) container).get(new Integer(n));
                        } else {
                            Image image;
                            Font font;
                            if (container instanceof Image) {
                                image = (Image) container;
                                switch (this.methodKeys[checkIndex(n, this.methodKeys.length)]) {
                                    case 5:
                                        parameter = new Float(image.getWidth());
                                        break;
                                    case 6:
                                        parameter = new Float(image.getHeight());
                                        break;
                                    default:
                                        parameter = new Float(0);
                                }
                            } else {
                                if (container instanceof Font) {
                                    font = (Font) container;
                                    switch (this.methodKeys[checkIndex(n, this.methodKeys.length)]) {
                                        case 8:
                                            parameter = new Float(font.getHeight());
                                            break;
                                        default:
                                            parameter = new Float(0);
                                    }
                                } else {
                                    parameter = new Float(0);
                                }
                            }
                        }
                        stack.push(parameter);
                        break;
                    case 2:
                        // Store a value into the popped table
                        container = ((Hashtable) stack.pop());
                        parameter = stack.pop();
                        n = dis.readInt();
                        ((Hashtable) container).put(new Integer(n), parameter);
                        break;
                    case 3:
                        // Float literal
                        parameter = new Float(dis.readFloat());
                        stack.push(parameter);
                        break;
                    case 4:
                        // String literal
                        parameter = dis.readUTF();
                        stack.push(parameter);
                        break;
                    case 5:
                        // Method call
                        n = checkIndex(dis.readInt(), methodKeys.length);
                        int key = methodKeys[n];
                        if (-1 == key) {
                            throw new SkinException("Method:" + methodNames[n] + " has not key and is not implemented");
                        }
                        m = dis.readInt();
                        if (m < 0 || m > stack.size()) {
                            throw new IOException("invalid argument count:" + m);
                        }
                        arguments = new Object[m];
                        for (int p = 0; p < arguments.length; p++) {
                            arguments[p] = stack.pop();
                        }
                        stack.push(this.callMethod(key, arguments));
                        break;
                    case 6:
                        // Addition or string concatenation
                        Object a = stack.pop();
                        Object b = stack.pop();
                        if (a instanceof Float && b instanceof Float) {
                            stack.push(new Float(((Float) a).floatValue() + ((Float) b).floatValue()));
                        } else {
                            if (null == a) {
                                a = "<nil>";
                            }
                            if (null == b) {
                                b = "<nil>";
                            }
                            stack.push(a.toString() + b.toString());
                        }
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        // d is the top value and e the one below, and each result is d op e:
                        // pushing 10 then 3 and subtracting gives 3 - 10 = -7. Both operands must
                        // be Floats or the cast throws ClassCastException.
                        float d = ((Float) stack.pop()).floatValue();
                        float e = ((Float) stack.pop()).floatValue();
                        float res = 0.0f;
                        switch (opCodes[opcode]) {
                            case 7:
                                res = d - e;
                                break;
                            case 8:
                                res = d * e;
                                break;
                            case 9:
                                // Float division by zero yields infinity or NaN rather than an
                                // exception.
                                res = d / e;
                                break;
                            case 10:
                                res = d % e;
                                break;
                        }
                        stack.push(new Float(res));
                        break;
                    case 11:
                        // End of program
                        running = false;
                        break;
                    case 12:
                        // New table
                        stack.push(new Hashtable(2));
                        break;
                    // Any other op code ends the program like code 11.
                    default:
                        running = false;
                        break;
                }
            }
        } catch (IOException e) {
        }
        // Recorded even when the run ended on an IOException, so the same size is not run again.
        this.lastWidth = width;
        this.lastHeight = height;
        return true;
    }

    /**
     * Runs one built-in chosen by its code, treating arguments[0] as the top of the stack. Code 1
     * looks an image up by upper-cased name, so "logo.png" finds the entry stored as LOGO.PNG; a
     * missing name gives null.
     */
    private Object callMethod(int methodKey, Object[] arguments) {
        Object parameter;
        switch (methodKey) {
            case 1: {
                // Image by name
                String name = (String) arguments[0];
                parameter = images.get(name.toUpperCase());
                break;
            }
            case 7: {
                // Font from a comma separated list of flags
                Font font;
                String flags;
                // Starts from the small plain system font; style flags are OR-ed together while
                // the last size or face flag wins, so "b,i,l,mono" gives a large bold italic
                // monospace font. Unknown flags are ignored and matching is case-sensitive.
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                flags = (String) arguments[0];
                String[] s = StringUtils.split(flags, ',');
                int size = font.getSize();
                int face = font.getFace();
                int style = font.getStyle();
                String _f;
                for (int f = 0; f < s.length; f++) {
                    _f = s[f];
                    if (_f.equals("italics") || _f.equals("i")) {
                        style |= Font.STYLE_ITALIC;
                    } else if (_f.equals("bold") || _f.equals("b")) {
                        style |= Font.STYLE_BOLD;
                    } else if (_f.equals("underline") || _f.equals("u")) {
                        style |= Font.STYLE_UNDERLINED;
                    } else if (_f.equals("large") || _f.equals("l")) {
                        size = Font.SIZE_LARGE;
                    } else if (_f.equals("small") || _f.equals("s")) {
                        size = Font.SIZE_SMALL;
                    } else if (_f.equals("medium") || _f.equals("m")) {
                        size = Font.SIZE_MEDIUM;
                    } else if (_f.equals("system") || _f.equals("sys")) {
                        face = Font.FACE_SYSTEM;
                    } else if (_f.equals("monospace") || _f.equals("mono")) {
                        face = Font.FACE_MONOSPACE;
                    } else if (_f.equals("proportional") || _f.equals("prop")) {
                        face = Font.FACE_PROPORTIONAL;
                    }
                }
                // If the device rejects the combination, the default small system font is kept.
                try {
                    font = Font.getFont(face, style, size);
                } catch (IllegalArgumentException e) {
                }
                parameter = font;
                break;
            }
            case 3:
                // Minimum of the float arguments
                if (arguments.length == 0) {
                    // With no arguments the minimum is 0, and a single argument passes through
                    // unchanged whatever its type.
                    parameter = new Float(0);
                } else if (arguments.length == 1) {
                    parameter = arguments[0];
                } else {
                    // Non-Float arguments are skipped, so if none is a Float the result is
                    // Float.MAX_VALUE.
                    float m = Float.MAX_VALUE;
                    for (int p = 0; p < arguments.length; p++) {
                        if (!(arguments[p] instanceof Float)) {
                            continue;
                        }
                        float v = ((Float) arguments[p]).floatValue();
                        if (m > v) {
                            m = v;
                        }
                    }
                    parameter = new Float(m);
                }
                break;
            default:
                // A code listed in skinMethods but without a case here raises SkinException naming
                // it; a code not in the table returns null.
                parameter = null;
                for (int n = 0; n < skinMethods.length; n++) {
                    if (skinMethods[n].index == methodKey) {
                        throw new SkinException("Method:" + skinMethods[n].label + " is not implemented");
                    }
                }
        }
        return parameter;
    }

    /**
     * A negative count is rejected; zero gives an empty array.
     */
    private static String[] readStringArray(DataInputStream dis) throws IOException {
        int count = dis.readInt();
        if (count < 0) {
            throw new IOException("invalid string count:" + count);
        }
        String[] rv = new String[count];
        for (int n = 0; n < rv.length; n++) {
            rv[n] = dis.readUTF();
        }
        return rv;
    }

    /**
     * Stores under the index of name in methodNames and does nothing when the skin does not list
     * that name.
     */
    private void putNamed(Hashtable value, String name, Object parameter) {
        int n;
        if (-1 == (n = indexOf(this.methodNames, name))) {
            return;
        }
        value.put(new Integer(n), parameter);
    }

    /**
     * The first exact match wins; null or an absent value gives -1.
     */
    private static int indexOf(String[] values, String value) {
        if (null == value) {
            return -1;
        }
        for (int n = 0; n < values.length; n++) {
            if (values[n].equals(value)) {
                return n;
            }
        }
        return -1;
    }

    /**
     * Bounds failures become IOException so that layout's handler ends the run.
     */
    private static int checkIndex(int n, int length) throws IOException {
        if (n < 0 || n >= length) {
            throw new IOException("index out of range:" + n);
        }
        return n;
    }

    /**
     * Finds the table for the widget's type name. Skin indices are mapped to the widget's
     * attribute codes, and out-of-range or unmapped keys are skipped. Float values go through the
     * float overload, and updateLayout runs only if a table was found.
     */
    public final void applyTo(BaseScreen component) {
        Hashtable s;
        // The table is keyed by the index of the widget's type name, and an unknown name looks up
        // key -1.
        if (null == (s = (Hashtable) this.state.get(new Integer(indexOf(methodNames, component.getType()))))) {
            return;
        }
        Object parameter;
        Integer attr;
        int m;
        int[] codes;
        // codes[i] is the widget's attribute code for methodNames[i], translating the table's
        // name-index keys.
        codes = ResourceLoader.mapIndices(this.methodNames, component.getAttributeNames());
        // Hashtable keys come back in no set order, so properties are applied in no particular
        // order.
        for (Enumeration keys = s.keys(); keys.hasMoreElements();) {
            attr = (Integer) keys.nextElement();
            if (attr.intValue() >= 0 && attr.intValue() < codes.length && -1 != (m = codes[attr.intValue()])) {
                if ((parameter = s.get(attr)) instanceof Float) {
                    component.setProperty(m, ((Float) parameter).floatValue());
                } else {
                    component.setProperty(m, parameter);
                }
            }
        }
        component.updateLayout();
    }
}
