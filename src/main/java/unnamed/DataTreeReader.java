package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A parser for UI event data.
 *
 */
public final class DataTreeReader {
  /** Parsed strings. */
  private String[] stringTable = null;
  
  /**
   * A private, empty constructor.
   */
  private DataTreeReader() {
  }
  
  /**
   * Parses the provided stream into the specified target.
   * @param target The UI  event stream target.
   * @param iStream The input stream.
   * @throws IOException when encountering an error.
   */
  public static void read(final ActionTarget target, final DataInputStream iStream)
      throws IOException {
    final DataTreeReader reader = new DataTreeReader();
    
    // Layout is an int count, that many UTF strings, an int index for the root name, then the root
    // node.
    final int stringCount = iStream.readInt();
    // Negative counts are rejected. Over-large counts fail only when the stream ends.
    if (stringCount < 0) {
      throw new IOException("Invalid string count: " + stringCount);
    }
    final Vector strings = new Vector();
    for (int k = 0; k < stringCount; k++) {
      strings.addElement(iStream.readUTF());
    }
    reader.stringTable = new String[strings.size()];
    strings.copyInto(reader.stringTable);
    
    // The root node has a null parent name.
    reader.readNode(reader.lookup(iStream.readInt()), null, target, iStream);
  }
  
  /**
   * Returns an entry of the string table.
   * @param index Table index.
   * @return The string.
   * @throws IOException when the index is outside the table.
   */
  private String lookup(final int index) throws IOException {
    if ((index < 0) || (index >= stringTable.length)) {
      throw new IOException("Invalid string index: " + index);
    }
    return stringTable[index];
  }
  
  /**
   * Recursively parses the document stream.
   *
   *@param name Node name.
   *@param parentName Parent node name.
   *@param target Action target to send to.
   *@param iStream Input stream.
   *
   *@throws IOException when reading has failed.
   */
  private void readNode(final String name, final String parentName,
      final ActionTarget target,
      final DataInputStream iStream) throws IOException {
    // A node is an int pair count, pairs of (name index, UTF value), UTF content, an int child
    // count, then each child prefixed by its name index.
    final int pairCount = iStream.readInt();
    // The cap keeps twice the pair count, the attribute array size, within int range.
    if ((pairCount < 0) || (pairCount > (Integer.MAX_VALUE / 2))) {
      throw new IOException("Invalid attribute count: " + pairCount);
    }
    
    // Read attributes.
    final Vector attrList = new Vector();
    for (int k = 0; k < pairCount; k++) {
      attrList.addElement(lookup(iStream.readInt()));
      attrList.addElement(iStream.readUTF());
    }
    final String[] attributes = new String[attrList.size()];
    attrList.copyInto(attributes);
    
    // Read content.
    final String content = iStream.readUTF();
    
    // Any node name containing "content" switches the global debug flag on. Nothing here turns it
    // off.
    if (name.indexOf("content") != -1) {
      UserAgentChecks.debugEnabled = true;
    }
    
    // Have target add itself.
    final int childCount = iStream.readInt();
    // Called before any child is read. A negative child count is passed on unchanged and reads no
    // children.
    target.startNode(name, attributes, content, childCount, parentName);
    
    // Process children.
    ActionTarget child = null;
    for (int k = 0; k < childCount; k++) {
      child = target.childTarget(name);
      
      readNode(lookup(iStream.readInt()), name, child, iStream);
    }
    
    // All is read, handle end tag.
    target.endNode(name);
  }
  
  /**
   * Finds an attribute value by its name.
   * @param attributes Attributes.
   * @param key Key to find.
   * @return Value if found, else {@code null}.
   */
  public static String findValue(final String[] attributes, final String key) {
    String value = null;
    
    // Even slots hold names and odd slots hold values. Matching ignores case and the first match
    // wins. readNode always builds even-length arrays.
    for (int k = 0; k < attributes.length; k += 2) {
      if (attributes[k].equalsIgnoreCase(key)) {
        value = attributes[k + 1];
        break;
      }
    }
    
    return value;
  }
}
