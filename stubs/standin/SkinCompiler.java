// Stand-in for the Vallalia content server: compiles the skin's source (site/skin/skin.txt) into
// the skin.bin program that the client's CanvasListener runs, and packs it with the skin's images
// (site/skin/*.png, *.jpg) into the SKINBUNDLE ZIP.
//
// Source: one assignment per line; '#' starts a comment.
//   name = expr              a variable (kept in the skin's root table)
//   widget.attribute = expr  an attribute of the widgets of that type name (e.g. topBar.height)
// expr: numbers, "strings", variables, widget.attribute (assigned before), DISPLAY.width and
// DISPLAY.height, calls of the methods of SkinMethods.prop (image("bar.png"), font("bold,small"),
// min(a, b, ...)), .width/.height of an image, .fontHeight of a font, + - * / % and ( ).
// Colours are strings "RRGGBB" or "AARRGGBB".
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class SkinCompiler {
    // The codes CanvasListener gives the ops and methods; their names come from the .prop files.
    private static final int ROOT = 0, GET = 1, SET = 2, FLOAT = 3, STRING = 4, CALL = 5, ADD = 6,
            SUB = 7, MUL = 8, DIV = 9, MOD = 10, END = 11, TABLE = 12;
    private static final int M_DISPLAY = 4;

    private final List<String> opNames = new ArrayList<String>();
    private final Map<Integer, Integer> opIndex = new LinkedHashMap<Integer, Integer>();
    private final Map<String, Integer> methodCodes = new LinkedHashMap<String, Integer>();
    private final List<String> names = new ArrayList<String>();
    private final ByteArrayOutputStream code = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(code);
    private final Set<String> variables = new HashSet<String>();
    private final Set<String> widgets = new HashSet<String>();
    private final Set<String> assigned = new HashSet<String>();
    private final File folder;
    private int lineNo;

    private SkinCompiler(File folder) throws IOException {
        this.folder = folder;
        for (String[] op : readTable("/com/vallalia/client/skin/SkinOps.prop")) {
            opIndex.put(Integer.valueOf(op[1]), opNames.size());
            opNames.add(op[0]);
        }
        for (String[] m : readTable("/com/vallalia/client/skin/SkinMethods.prop")) {
            methodCodes.put(m[0], Integer.valueOf(m[1]));
        }
        for (int c = ROOT; c <= TABLE; c++) {
            if (!opIndex.containsKey(c)) {
                throw new IOException("SkinOps.prop names no op for code " + c);
            }
        }
        for (Map.Entry<String, Integer> m : methodCodes.entrySet()) {
            if (m.getValue() == M_DISPLAY) {
                variables.add(m.getKey());
            }
        }
    }

    /** "label: number" lines of a client resource, as CanvasListener reads them. */
    private static List<String[]> readTable(String resource) throws IOException {
        InputStream in = SkinCompiler.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IOException(resource + " not found on the class path");
        }
        List<String[]> table = new ArrayList<String[]>();
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
        try {
            for (String line; (line = r.readLine()) != null;) {
                if (line.length() > 2 && line.charAt(0) != '#' && line.indexOf(':') > 0) {
                    table.add(new String[] { line.substring(0, line.indexOf(':')).trim(),
                            line.substring(line.indexOf(':') + 1).trim() });
                }
            }
        } finally {
            r.close();
        }
        return table;
    }

    /** skin.bin compiled from the folder's skin.txt. */
    public static byte[] compile(File folder) throws IOException {
        SkinCompiler c = new SkinCompiler(folder);
        List<String> lines = Files.readAllLines(new File(folder, "skin.txt").toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            c.lineNo++;
            int hash = line.indexOf('#');
            // A '#' inside a string does not start a comment.
            if (hash >= 0 && line.substring(0, hash).split("\"", -1).length % 2 == 1) {
                line = line.substring(0, hash);
            }
            if (line.trim().length() > 0) {
                c.statement(new Lexer(line, c.lineNo));
            }
        }
        c.op(END);
        ByteArrayOutputStream bin = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bin);
        d.writeInt(c.opNames.size());
        for (String n : c.opNames) {
            d.writeUTF(n);
        }
        d.writeInt(c.names.size());
        for (String n : c.names) {
            d.writeUTF(n);
        }
        d.writeInt(0);
        c.code.writeTo(d);
        d.flush();
        return bin.toByteArray();
    }

    /** The SKINBUNDLE: a ZIP with skin.bin and the folder's images. */
    public static byte[] bundle(File folder) throws IOException {
        byte[] skinBin = compile(folder);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(zip);
        z.putNextEntry(new ZipEntry("skin.bin"));
        z.write(skinBin);
        z.closeEntry();
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            String n = f.getName().toLowerCase();
            if (n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg")) {
                z.putNextEntry(new ZipEntry(f.getName()));
                z.write(Files.readAllBytes(f.toPath()));
                z.closeEntry();
            }
        }
        z.close();
        return zip.toByteArray();
    }

    private IOException error(String message) {
        return new IOException("skin.txt:" + lineNo + ": " + message);
    }

    private void statement(Lexer lx) throws IOException {
        String target = lx.name();
        String attribute = null;
        if (lx.accept(".")) {
            attribute = lx.name();
        }
        lx.expect("=");
        Expr e = expr(lx);
        if (!lx.atEnd()) {
            throw error("unexpected '" + lx.peek() + "'");
        }
        if (attribute == null) {
            if (widgets.contains(target)) {
                throw error(target + " is a widget, not a variable");
            }
            e.emit();
            op(ROOT);
            op(SET);
            out.writeInt(name(target));
            variables.add(target);
        } else {
            if (variables.contains(target)) {
                throw error(target + " is a variable, not a widget");
            }
            if (widgets.add(target)) {
                op(TABLE);
                op(ROOT);
                op(SET);
                out.writeInt(name(target));
            }
            e.emit();
            op(ROOT);
            op(GET);
            out.writeInt(name(target));
            op(SET);
            out.writeInt(name(attribute));
            assigned.add(target + "." + attribute);
        }
    }

    private void op(int opCode) throws IOException {
        out.writeInt(opIndex.get(opCode));
    }

    private int name(String n) {
        int i = names.indexOf(n);
        if (i < 0) {
            names.add(n);
            i = names.size() - 1;
        }
        return i;
    }

    // expr := term (('+' | '-') term)*   term := unary (('*' | '/' | '%') unary)*
    private Expr expr(Lexer lx) throws IOException {
        Expr e = term(lx);
        while (lx.peekIs("+") || lx.peekIs("-")) {
            e = new Binary(lx.next().equals("+") ? ADD : SUB, e, term(lx));
        }
        return e;
    }

    private Expr term(Lexer lx) throws IOException {
        Expr e = unary(lx);
        while (lx.peekIs("*") || lx.peekIs("/") || lx.peekIs("%")) {
            String o = lx.next();
            e = new Binary(o.equals("*") ? MUL : o.equals("/") ? DIV : MOD, e, unary(lx));
        }
        return e;
    }

    // unary := '-' unary | primary ('.' name)*
    private Expr unary(Lexer lx) throws IOException {
        if (lx.accept("-")) {
            return new Binary(SUB, new Literal(Float.valueOf(0)), unary(lx));
        }
        Expr e = primary(lx);
        while (lx.accept(".")) {
            String n = lx.name();
            if (e instanceof Variable) {
                String v = ((Variable) e).name;
                boolean display = methodCodes.containsKey(v) && methodCodes.get(v) == M_DISPLAY;
                if ((display && !(n.equals("width") || n.equals("height")))
                        || (widgets.contains(v) && !assigned.contains(v + "." + n))) {
                    throw error(v + "." + n + " is not set before this line");
                }
            }
            e = new Get(e, n);
        }
        return e;
    }

    private Expr primary(Lexer lx) throws IOException {
        String t = lx.next();
        if (t == null) {
            throw error("expression expected");
        }
        if (t.equals("(")) {
            Expr e = expr(lx);
            lx.expect(")");
            return e;
        }
        if (t.startsWith("\"")) {
            return new Literal(t.substring(1));
        }
        if (Character.isDigit(t.charAt(0))) {
            try {
                return new Literal(Float.valueOf(t.startsWith("0x") ? Long.parseLong(t.substring(2), 16) : Float.parseFloat(t)));
            } catch (NumberFormatException e) {
                throw error("bad number " + t);
            }
        }
        if (!Character.isJavaIdentifierStart(t.charAt(0))) {
            throw error("unexpected '" + t + "'");
        }
        if (lx.accept("(")) {
            if (!methodCodes.containsKey(t) || methodCodes.get(t) == M_DISPLAY) {
                throw error(t + " is not a method of SkinMethods.prop");
            }
            List<Expr> args = new ArrayList<Expr>();
            if (!lx.accept(")")) {
                do {
                    args.add(expr(lx));
                } while (lx.accept(","));
                lx.expect(")");
            }
            if (methodCodes.get(t) == 1 && args.size() == 1 && args.get(0) instanceof Literal
                    && !new File(folder, String.valueOf(((Literal) args.get(0)).value)).isFile()) {
                throw error("no image " + ((Literal) args.get(0)).value + " in " + folder);
            }
            return new Call(t, args);
        }
        if (!variables.contains(t) && !widgets.contains(t)) {
            throw error(t + " is not set before this line");
        }
        return new Variable(t);
    }

    private abstract static class Expr {
        abstract void emit() throws IOException;
    }

    private final class Literal extends Expr {
        final Object value;

        Literal(Object value) {
            this.value = value;
        }

        void emit() throws IOException {
            if (value instanceof Float) {
                op(FLOAT);
                out.writeFloat((Float) value);
            } else {
                op(STRING);
                out.writeUTF((String) value);
            }
        }
    }

    private final class Variable extends Expr {
        final String name;

        Variable(String name) {
            this.name = name;
        }

        void emit() throws IOException {
            op(ROOT);
            op(GET);
            out.writeInt(name(name));
        }
    }

    private final class Get extends Expr {
        final Expr of;
        final String name;

        Get(Expr of, String name) {
            this.of = of;
            this.name = name;
        }

        void emit() throws IOException {
            of.emit();
            op(GET);
            out.writeInt(name(name));
        }
    }

    private final class Call extends Expr {
        final String method;
        final List<Expr> args;

        Call(String method, List<Expr> args) {
            this.method = method;
            this.args = args;
        }

        void emit() throws IOException {
            // The program pops the arguments into arguments[0], [1]...: the first one last pushed.
            for (int i = args.size() - 1; i >= 0; i--) {
                args.get(i).emit();
            }
            op(CALL);
            out.writeInt(name(method));
            out.writeInt(args.size());
        }
    }

    private final class Binary extends Expr {
        final int opCode;
        final Expr left;
        final Expr right;

        Binary(int opCode, Expr left, Expr right) {
            this.opCode = opCode;
            this.left = left;
            this.right = right;
        }

        void emit() throws IOException {
            // The program computes top-of-stack OP the value below it: push the right side first.
            right.emit();
            left.emit();
            op(opCode);
        }
    }

    /** Tokens of one line: names, numbers, "strings" (kept with their opening quote), operators. */
    private static final class Lexer {
        private final List<String> tokens = new ArrayList<String>();
        private final int line;
        private int pos;

        Lexer(String text, int line) throws IOException {
            this.line = line;
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '"') {
                    StringBuilder s = new StringBuilder("\"");
                    for (i++; i < text.length() && text.charAt(i) != '"'; i++) {
                        if (text.charAt(i) == '\\' && i + 1 < text.length()) {
                            i++;
                        }
                        s.append(text.charAt(i));
                    }
                    if (i >= text.length()) {
                        throw new IOException("skin.txt:" + line + ": unclosed string");
                    }
                    i++;
                    tokens.add(s.toString());
                } else if (Character.isLetterOrDigit(c) || c == '_') {
                    int start = i;
                    boolean number = Character.isDigit(c);
                    while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'
                            || (number && text.charAt(i) == '.'))) {
                        i++;
                    }
                    tokens.add(text.substring(start, i));
                } else {
                    tokens.add(String.valueOf(c));
                    i++;
                }
            }
        }

        boolean atEnd() {
            return pos >= tokens.size();
        }

        String peek() {
            return atEnd() ? null : tokens.get(pos);
        }

        boolean peekIs(String t) {
            return t.equals(peek());
        }

        String next() {
            return atEnd() ? null : tokens.get(pos++);
        }

        boolean accept(String t) {
            if (peekIs(t)) {
                pos++;
                return true;
            }
            return false;
        }

        void expect(String t) throws IOException {
            if (!accept(t)) {
                throw new IOException("skin.txt:" + line + ": '" + t + "' expected");
            }
        }

        String name() throws IOException {
            String t = next();
            if (t == null || !Character.isJavaIdentifierStart(t.charAt(0))) {
                throw new IOException("skin.txt:" + line + ": name expected");
            }
            return t;
        }
    }
}
