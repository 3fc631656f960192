package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Stack;

/*******************************************************************************
 * Lightweight HTML Parser for J2ME.
 */
public final class HtmlParser {
    private static final Integer STATE_DATA = new Integer(0);
    private static final Integer STATE_COMMENT = new Integer(1);
    private static final Integer STATE_TAG_OPEN = new Integer(2);
    private static final Integer STATE_TAG_NAME = new Integer(3);
    private static final Integer STATE_ATTR_SPACE = new Integer(4);
    private static final Integer STATE_END_TAG = new Integer(5);
    private static final Integer STATE_TAG_SLASH = new Integer(6);
    private static final Integer STATE_ATTR_NAME = new Integer(7);
    private static final Integer STATE_AFTER_ATTR = new Integer(8);
    private static final Integer STATE_BEFORE_VALUE = new Integer(9);
    private static final Integer STATE_ATTR_VALUE = new Integer(10);
    private static final Integer STATE_TEXT = new Integer(11);
    private static final Integer STATE_ENTITY = new Integer(12);
    private static final Integer STATE_DECL = new Integer(13);
    private static final Integer STATE_END = new Integer(14);

    public static void parse(Reader input, HtmlDocumentBuilder document) throws IOException {
        final int BUFFER_SIZE = 1024;
        char[] dataBuffer = new char[BUFFER_SIZE];
        Integer state = HtmlParser.STATE_DATA;
        Stack previousStates = new Stack();
        // Beginning and end of buffer
        int bufferStart = 0;
        int bufferEnd = 0;
        // Attribute separator
        char attributeSeparator = '\"';
        // Buffer to concatenate characters
        StringBuffer buffer = new StringBuffer();
        // Buffer to concatenate entity names
        StringBuffer entityBuffer = new StringBuffer();
        // What we see when we encounter pure attributes
        String defaultValue = "";
        // Current tag name
        String currentTagName = null;
        // Current attribute name
        String currentAttributeName = null;
        Hashtable currentAttributes = new Hashtable();
        boolean ignoreLF = false;
        document.document = new DocumentScreen(document.baseUrl);
        document.nodeStack.push(document.currentNode = document.document.getRootGroup());

        // Read until the end of the stream
        while ((null != dataBuffer) && (bufferEnd != -1)) {
            bufferEnd = input.read(dataBuffer, bufferStart, BUFFER_SIZE);

            // Parse the buffer
            int pos = 0;
            char c;

            // Stream parsing
            while ((pos < bufferEnd) && (state != HtmlParser.STATE_END)) {
                c = dataBuffer[pos];

                // Collapse CR and CRLF into LF
                boolean processChar = true;

                if (ignoreLF) {
                    ignoreLF = false;

                    if (c == '\n') {
                        processChar = false;
                    }
                } else if (c == '\r') {
                    ignoreLF = true;
                    c = '\n';
                }

                if (processChar) {
                    if (state == STATE_TEXT) {
                        if (c == '<') {
                            previousStates.push(state);
                            state = HtmlParser.STATE_TAG_OPEN;

                            if (buffer.length() > 0) {
                                document.handleText(buffer.toString());
                                buffer.setLength(0);
                            }
                        } else if (c == '&') {
                            // Entity
                            previousStates.push(state);
                            state = HtmlParser.STATE_ENTITY;
                            entityBuffer.setLength(0);

                            if (buffer.length() > 0) {
                                document.handleText(buffer.toString());
                                buffer.setLength(0);
                            }
                        } else {
                            // Add character to text buffer
                            buffer.append(c);
                        }
                    } else if (state == STATE_END_TAG) {
                        if (c == '>') {
                            state = HtmlParser.popState(previousStates);
                            currentTagName = buffer.toString();
                            buffer.setLength(0);
                            document.handleEndTag(currentTagName);
                        } else {
                            // Append current character and loop again
                            buffer.append(c);
                        }
                    } else if (state == STATE_COMMENT) {
                        // Comment care
                        if ((c == '>') && buffer.toString().endsWith("--")) {
                            // Ignore it
                            buffer.setLength(0);
                            state = HtmlParser.popState(previousStates);
                        } else {
                            // Just ignore char
                            buffer.append(c);
                        }
                    } else if (state == STATE_DATA) {
                        // Simple case
                        if (c == '<') {
                            // Start TAG
                            state = HtmlParser.STATE_TAG_OPEN;
                        }
                    } else if (state == STATE_DECL) {
                        // Declaration or DOCTYPE
                        if (c == '>') {
                            // Ignore these
                            state = HtmlParser.popState(previousStates);

                            if (state == HtmlParser.STATE_TEXT) {
                                state = HtmlParser.STATE_DATA;
                            }
                        }
                    } else if (state == STATE_TAG_OPEN) {
                        Integer prevState = HtmlParser.popState(previousStates);

                        if (c == '/') {
                            // End tag
                            previousStates.push(prevState);
                            state = HtmlParser.STATE_END_TAG;
                        } else if (c == '?') {
                            // Declaration
                            state = HtmlParser.STATE_DECL;
                        } else {
                            // Start of a tag name
                            previousStates.push(prevState);
                            state = HtmlParser.STATE_TAG_NAME;
                            currentAttributes.clear();
                            currentTagName = null;
                            buffer.append(c);
                        }
                    } else if (state == STATE_ENTITY) {
                        // Simple case
                        if (c == ';') {
                            // End entity.
                            state = HtmlParser.popState(previousStates);

                            String entity = entityBuffer.toString();
                            int num = -1;

                            if (null != entity) {
                                entity = entity.toLowerCase();

                                if (entity.equals("lt")) {
                                    num = 0x3C;
                                } else if (entity.equals("gt")) {
                                    num = 0x3E;
                                } else if (entity.equals("amp")) {
                                    num = 0x26;
                                } else if (entity.equals("quot")) {
                                    num = 0x22;
                                } else if (entity.equals("apos")) {
                                    num = 39;
                                } else if (entity.equals("reg")) {
                                    num = 174;
                                } else if (entity.equals("trade")) {
                                    num = 8482;
                                } else if (entity.equals("deg")) {
                                    num = 176;
                                } else if (entity.equals("cent")) {
                                    num = 162;
                                } else if (entity.equals("copy")) {
                                    num = 169;
                                } else if (entity.startsWith("#x")) {
                                    try {
                                        num = Integer.parseInt(entity.substring(2), 16);
                                    } catch (NumberFormatException e) {
                                        // A malformed number is dropped like an unknown entity
                                    }
                                } else if (entity.startsWith("#")) {
                                    try {
                                        num = Integer.parseInt(entity.substring(1));
                                    } catch (NumberFormatException e) {
                                        // A malformed number is dropped like an unknown entity
                                    }
                                }
                            }

                            if (num != -1) {
                                // Writes char to the buffer
                                buffer.append((char) num);
                            } else if (state != STATE_ATTR_VALUE) {
                                // If the entity is not recognized and we're not parsing
                                // an attribute
                                document.pendingSpace = false;
                                entity = entityBuffer.toString().toLowerCase().trim();
                                if (entity.equals("nbsp")) {
                                    document.currentNode.addChild(SpaceElement.getNbsp());
                                }
                            }

                            entityBuffer.setLength(0);
                        } else if ((c == '#') || Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c)) {
                            entityBuffer.append(c);
                        } else {
                            // No entity: the '&' and what followed it are text, and this
                            // character is read again as text (a CR included)
                            state = HtmlParser.popState(previousStates);
                            buffer.append('&').append(entityBuffer.toString());
                            entityBuffer.setLength(0);
                            ignoreLF = false;
                            pos--;
                        }
                    } else if (state == STATE_TAG_SLASH) {
                        if (currentTagName == null) {
                            currentTagName = buffer.toString();
                        }

                        // Self-closing tag ends at '>'
                        if (c == '>') {
                            // Closed tag

                            // First handle the tag
                            document.handleStartTag(currentTagName, currentAttributes);

                            // Now simulate</> tag
                            document.handleEndTag(currentTagName);
                            buffer.setLength(0);
                            state = HtmlParser.popState(previousStates);
                        }
                    } else if (state == STATE_TAG_NAME) {
                        // Start-end tag name
                        if (c == '>') {
                            if (currentTagName == null) {
                                currentTagName = buffer.toString();
                            }

                            buffer.setLength(0);

                            // Handle the tag
                            document.handleStartTag(currentTagName, currentAttributes);

                            // Back to data
                            state = HtmlParser.popState(previousStates);
                        } else if (c == '/') {
                            // Possibly a self-closing tag
                            state = HtmlParser.STATE_TAG_SLASH;
                        } else if ((c == '-') && buffer.toString().equals("!-")) {
                            // Comment starts
                            state = HtmlParser.STATE_COMMENT;
                        } else if ((c == 'E') && buffer.toString().toUpperCase().equals("!DOCTYP")) {
                            // DOCTYPE follows
                            buffer.setLength(0);
                            state = HtmlParser.STATE_DECL;
                        } else if (HtmlParser.isWhitespace(c)) {
                            // Tag name ends, attributes follow
                            currentTagName = buffer.toString();

                            buffer.setLength(0);
                            state = HtmlParser.STATE_ATTR_SPACE;
                        } else {
                            buffer.append(c);
                        }
                    } else if (state == STATE_ATTR_VALUE) {
                        // Attribute value parsing
                        if (c == attributeSeparator) {
                            // Encountered closing attr separator
                            String value = buffer.toString();
                            buffer.setLength(0);

                            // Reset separator
                            attributeSeparator = '\u0000';

                            // Save the value in the hashtable.
                            currentAttributes.put(currentAttributeName, value);
                            state = HtmlParser.STATE_ATTR_SPACE;
                        } else if ((attributeSeparator == 0) && (HtmlParser.isWhitespace(c) || (c == '>'))) {
                            // Termination - write the attribute
                            String value = buffer.toString();
                            buffer.setLength(0);
                            currentAttributes.put(currentAttributeName, value);

                            if (HtmlParser.isWhitespace(c)) {
                                state = HtmlParser.STATE_ATTR_SPACE;
                            } else if (c == '>') {
                                document.handleStartTag(currentTagName, currentAttributes);

                                // No more attributes
                                state = HtmlParser.popState(previousStates);
                            }
                        } else if (" \r\n\t".indexOf(c) >= 0) {
                            // Normalize whitespace to a space
                            buffer.append(' ');
                        } else {
                            // Add to the buffer
                            buffer.append(c);
                        }
                    } else if (state == STATE_BEFORE_VALUE) {
                        // Could have a number of things here
                        if ((c == '\"') || (c == '\'')) {
                            attributeSeparator = c;
                            state = HtmlParser.STATE_ATTR_VALUE;
                        } else if (HtmlParser.isWhitespace(c)) {
                            // Skip whitespace before the value

                        } else {
                            attributeSeparator = '\u0000';
                            state = HtmlParser.STATE_ATTR_VALUE;
                            buffer.append(c);
                        }
                    } else if (state == STATE_ATTR_NAME) {
                        // Each character is added to the buffer

                        if (HtmlParser.isWhitespace(c)) {
                            // If we hit space, an attribute name was terminated
                            currentAttributeName = buffer.toString().toLowerCase();
                            buffer.setLength(0);
                            state = HtmlParser.STATE_AFTER_ATTR;
                        } else if (c == '=') {
                            // Attribute value to follow
                            currentAttributeName = buffer.toString().toLowerCase();
                            buffer.setLength(0);
                            state = HtmlParser.STATE_BEFORE_VALUE;
                        } else if (c == '>') {
                            // We're done => Attribute with no value
                            currentAttributeName = buffer.toString().toLowerCase();
                            buffer.setLength(0);
                            currentAttributes.put(currentAttributeName, defaultValue);
                            document.handleStartTag(currentTagName, currentAttributes);
                            state = HtmlParser.popState(previousStates);
                        } else {
                            // All other characters - just add to the buffer
                            buffer.append(c);
                        }
                    }
                    // after attribute name
                    else if (state == STATE_AFTER_ATTR) {
                        if (c == '=') {
                            // Attribute value to follow
                            state = HtmlParser.STATE_BEFORE_VALUE;
                        } else if (!HtmlParser.isWhitespace(c)) {
                            if (c == '>') {
                                buffer.setLength(0);
                                currentAttributes.put(currentAttributeName, defaultValue);
                                document.handleStartTag(currentTagName, currentAttributes);
                                state = HtmlParser.popState(previousStates);
                            } else {
                                buffer.setLength(0);

                                // The previous attribute had no value - let's write it
                                currentAttributes.put(currentAttributeName, defaultValue);

                                state = HtmlParser.STATE_ATTR_SPACE;

                                // Reprocess the character as the start of the next attribute
                                pos--;
                            }
                        }
                    } else if (state == STATE_ATTR_SPACE) {
                        if (c == '>') {
                            state = HtmlParser.popState(previousStates);
                            document.handleStartTag(currentTagName, currentAttributes);
                        } else if (c == '/') {
                            // We can't just handlestart tag because we've
                            // got the slash problem
                            state = HtmlParser.STATE_TAG_SLASH;
                        } else if (!HtmlParser.isWhitespace(c) && (c != '\r') && (c != '\n')) {
                            // Start of an attribute name
                            state = HtmlParser.STATE_ATTR_NAME;
                            buffer.append(c);
                        }
                    }
                }

                pos++;
            }
        }

        // Text after the last tag, and an '&' that starts no entity there, are text too
        if (state == STATE_ENTITY) {
            state = HtmlParser.popState(previousStates);
            buffer.append('&').append(entityBuffer.toString());
        }

        if ((state == STATE_TEXT) && (buffer.length() > 0)) {
            document.handleText(buffer.toString());
        }

        // Release the references
        document.currentNode = null;
        document.nodeStack.removeAllElements();
        document.atTagBoundary = false;
        
        document.pendingSpace = false;
    }

    private static final Integer popState(Stack states) {
        Integer retState = HtmlParser.STATE_TEXT;

        if (!states.empty()) {
            retState = (Integer) states.pop();
        }

        return retState;
    }

    /**
     * Returns true for a space, a tab or a line break
     */
    private static final boolean isWhitespace(int c) {
        return (c == 0x20) || (c == 0x9) || (c == '\n') || (c == '\r');
    }
}
