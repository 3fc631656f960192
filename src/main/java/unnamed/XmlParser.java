package unnamed;

import java.util.Stack;
import java.util.Vector;

/**
 * Splits the given XML document into element nodes and text labels
 * and passes them to a FormBuilder.
 */
public class XmlParser {

    /** The buffer size. */
    private static int bufferSize = 30;

    /** The doc elements. */
    private static Vector elements = null;

    /** The xml doc index. */
    private static int pos = -1;

    /** The xml doc length. */
    private static int length = -1;

    /** The open elements. */
    private static Stack openElements = null;    

    /** The trace data. */
    private static StringBuffer trace = null;

    /**
     * Set on first use.
     */
    private static Class loggerClass;

    /**
     * Parses the given document.
     *
     * @param builder the builder receiving the nodes and labels
     * @param xml_doc The xml parameter
     *
     * @exception AppException if the given Document is not well formed.
     */
    public static void parse(FormBuilder builder, String xml_doc) throws AppException {
        // Parser state is static, so calls must not overlap. Each call starts with no open
        // elements, so none is left over from an earlier document or a failed parse.
        openElements = new Stack();
        elements = new Vector();
        pos = 0;
        length = xml_doc.length();
        trace = new StringBuffer(length + 1);
        StringBuffer sb = new StringBuffer(bufferSize);
        for (; pos < length; pos++) {
            char ch = xml_doc.charAt(pos);
            trace.append(ch);
            switch (ch) {
                case '<':
                    // A '<' as the last character cannot start a tag.
                    if (pos + 1 == length) {
                        throw new AppException("Malformed XML (Can't find closer element)");
                    }
                    // The closing tag must match the current open element, ignoring case. With no
                    // open element, or a different name, an AppException is thrown.
                    if (xml_doc.charAt(pos + 1) == '/') {
                        //closing
                        HtmlTag element = currentElement();
                        String body = readClosingTag(xml_doc);
                        if (null != body && null != element && body.equalsIgnoreCase(element.getTagName())) {
                            // The element can be constructed now.
                            element.processed = true;
                            // Options only take their inner text here, since they were attached to
                            // their select when opened. Type 12 elements are added only if text
                            // was collected, and that text becomes the value only if no value
                            // attribute set one.
                            if (element.isOption()) {
                                //get the inner text                            
                                element.text = sb.toString();
                                element.processed = true;
                            } else if (12 == element.inputType) {
                                //wait for the closing tag to provide and trim the value
                                if (0 < sb.length()) {
                                    if (null == element.value) {
                                        element.value = sb.toString().trim();
                                    }
                                    element.processed = true;
                                    builder.addNode(element);
                                }
                            } else {
                                builder.addNode(element);
                            }
                            // The stack is popped only when a HtmlTag is on top.
                            if (null != openElements && openElements.peek() instanceof HtmlTag) {
                                openElements.pop();
                            }
                            sb.setLength(0);
                            sb.ensureCapacity(0);
                        } else {
                            throw new AppException("Malformed XML (this is not the element we are trying to close!)");
                        }
                    } else {
                        //opening
                        if (sb.length() > 0) {
                            String label;
                            if ((label = sb.toString().trim()).length() > 0) {
                                builder.appendLabel(label);
                            }
                        }
                        sb.setLength(0);
                        sb.ensureCapacity(bufferSize);
                        //This method may advance our reading pointer:
                        HtmlTag element = readElement(
                                xml_doc, countAttributes(++pos, xml_doc));
                        if (null == element) {
                            throw new AppException("Malformed XML");
                        }
                        HtmlTag parent = currentElement();
                        // Elements of type -1 are not attached to a select parent, and when
                        // self-closed they are not passed to the builder either.
                        if (null != parent && parent.isSelect() &&
                                -1 != element.inputType) {
                            parent.addChild(element);
                        }
                        // readElement marks an element visited when it sees '/', which means it is
                        // self-closed.
                        if (false == element.processed) {
                            //an open element
                            if (null == openElements) {
                                openElements = new Stack();
                            }
                            openElements.push(element);
                        } else {
                            //a self-closed element
                            if (-1
                                    != element.inputType) {
                                builder.addNode(element);
                            }
                        }
                    }
                    break;
                default:
                    sb.append(ch);
                    break;
            }
        }
        // An element still open at the end is not well formed.
        if (!openElements.empty()) {
            throw new AppException("Malformed XML (unclosed element)");
        }
        //trailing text
        if (sb.length() >= 0) {
            builder.appendLabel(sb.toString());
        }
        if (null != elements) {
            elements.removeAllElements();
        }
        elements = null;
        pos = -1;
        // Label mappings are applied only after all nodes and labels are in.
        builder.applyLabelMappings();
    }

    /**
     * Counts the attribute assignments of the tag starting at the given index.
     *
     * @param start the start index
     * @param doc the document
     *
     * @return the int
     */
    private static int countAttributes(int start, String doc) {
        // Counts '=' outside quotes up to the first '>' outside quotes. A backslash keeps the next
        // quote from toggling. For example, name="a=b" type="x"> gives 2.
        int attrCount = 0;
        int docLength = doc.length();

        boolean openQuote = false, done = false, escaped = false;
        for (int i = start; i < docLength && !done; i++) {
            switch (doc.charAt(i)) {
                case '>':
                    done = !openQuote;
                    break;
                case '=':
                    if (!openQuote) {
                        attrCount++;
                    }
                    escaped = false;
                    break;
                case '"':
                    if (escaped) {
                        escaped = false;
                    } else {
                        openQuote = !openQuote;
                        escaped = false;
                    }
                    break;
                case '\\':
                    escaped = true;
                    break;
                default:
                    escaped = false;
                    break;
            }
        }
        return attrCount;
    }

    /**
     * Reads an opening tag starting at the current position.
     *
     * @param xml_doc the xml_doc
     * @param numAttributes the num attributes
     *
     * @return the element, or null on malformed XML
     */
    private static HtmlTag readElement(String xml_doc, int numAttributes) {
        // pos is on the first character after '<'. On return it is on '>' or at the end of the
        // document.
        if (loggerClass == null) {
            loggerClass = XmlParser.class;
        }
        HtmlTag toReturn = null;
        StringBuffer str = new StringBuffer(bufferSize);
        String name = null;
        boolean inTagName = true,
                valMode = false,
                escaped = false;
        char c = 0;
        //scan the input buffer,starting after the element opened
        for (; pos < length; pos++) {
            switch (c = xml_doc.charAt(pos)
                    ) {
                // A '/' before the tag name has ended with whitespace returns null. So a tag
                // written as br/ fails, while br / with a space is accepted as self-closed.
                case '/':
                    if (valMode) {
                        str.append(c);
                        break;
                    }
                    if (null != toReturn) {
                        toReturn.processed = true;
                        escaped = false;
                        str.append(c);
                        break;
                    }
                    return null;
                case '>':
                    // Inside a quoted value '>' is part of the value.
                    if (valMode) {
                        str.append(c);
                        break;
                    }
                    // A tag without attributes and without whitespace, such as p, creates its
                    // element here.
                    if (0 == numAttributes && null == toReturn) {
                        //Create using the open elements name: The elements ends here.
                        String tagName = str.toString().toLowerCase().trim();
                        toReturn = new HtmlTag(numAttributes, tagName);
                    }
                    return toReturn;
                case '=':
                    // Outside a value, '=' ends the attribute name, which is lowercased.
                    if (!valMode) {
                        name = str.toString().toLowerCase().trim();
                        str.setLength(0);
                        str.ensureCapacity(bufferSize);
                    } else {
                        //inside value: append the character:
                        str.append(c);
                    }
                    escaped = false;
                    break;
                case '\"':
                    // An escaped quote is kept literally. An unescaped one ends the value and
                    // stores the attribute. The backslash itself is never appended.
                    if (valMode) {
                        if (escaped) {
                            escaped = false;
                            str.append(c);
                        } else {
                            valMode = false;
                            toReturn.addAttribute(name, str.toString());
                            name = null;
                        }
                    } else {
                        valMode = true;
                    }
                    str.setLength(0);
                    str.ensureCapacity(bufferSize);
                    break;
                case '\\':
                    escaped = true;
                    break;
                case '\t':
                case ' ':
                case '\n':
                    // The first whitespace ends the tag name and creates the element. Later
                    // whitespace outside quotes is dropped.
                    if (inTagName) {
                        inTagName = false;
                        String tagName = str.toString().toLowerCase().trim();
                        toReturn = new HtmlTag(numAttributes, tagName);
                        new StringBuffer().append("<readElement> creating toReturn w type: ").append(tagName).toString();
                        if (loggerClass == null) {
                            loggerClass = XmlParser.class;
                        }
                        str.setLength(0);
                        str.ensureCapacity(bufferSize);
                    } else if (valMode) {
                        str.append(c);
                    }
                    escaped = false;
                    break;
                default:
                    escaped = false;
                    str.append(c);
                    break;
            }
        }
        // A document that ends without '>' gives null, which parse turns into an AppException.
        return null;
    }

    /**
     * Read closing tag.
     *
     * @param xml_doc the xml_doc
     *
     * @return the string
     */
    private static String readClosingTag(String xml_doc) {
        boolean afterSlash = false;
        StringBuffer str = new StringBuffer(bufferSize);
        StringBuffer rawBytes = new StringBuffer(bufferSize);
        char c = 0;
        // Collects the characters after '/' up to '>', lowercased and trimmed, so "/Select >"
        // gives "select". Without a '>' it returns null.
        for (; pos < length; pos++) {
            c = xml_doc.charAt(pos);
            rawBytes.append(c);
            switch (c) {
                case '>':
                    new StringBuffer().append("<readClosingElement>.dbg:\n\"").append(rawBytes.toString())
                            .append("\"... TAG_END==c? ").append(c == '>').toString();
                    if (loggerClass == null) {
                        loggerClass = XmlParser.class;
                    }
                    return str.toString().toLowerCase().trim();
                case '/':
                    afterSlash = true;
                    break;
                default:
                    if (afterSlash) {
                        str.append(c);
                    }
                    break;
            }
        }
        return null;
    }

    /**
     * Current element.
     *
     * @return the element on top of the open elements stack, or null
     */
    private static HtmlTag currentElement() {
        // Returns null when nothing is open or the top of the stack is not a HtmlTag.
        if (null == openElements || openElements.empty()) {
            return null;
        } else if (openElements.peek() instanceof HtmlTag) {
            return (HtmlTag) openElements.peek();
        } else {
            return null;
        }
    }

    /**
     * Loads the named class.
     *
     * @param name The class name
     *
     * @return A Class object
     */
    private static Class classForName(String name) {
        try {
            // A missing class surfaces as an Error rather than an AppException.
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
