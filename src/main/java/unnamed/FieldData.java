package unnamed;

/**
 * Data from a binary receiver field.
 */
 public final class FieldData {
     /** The name of the field. */
     public String name;

     /** The data of the field. */
     public byte[] data;

     /** The data length of the field. */
     public int length;

     /** The compression method of the field data. */
     public short method;
}
