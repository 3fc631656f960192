package unnamed;

import java.util.Hashtable;

/**
 * The TaggedValue class is used to store client actions. The various
 * actions that can be taken by the client is stored as string key,
 * and interned in the entire runtime, globally.
 */

public final class TaggedValue {

  /**
   * The interned names and their associations.
   */
  private static Hashtable idToName = new Hashtable();

  /**
   * The interned name text and their index association.
   */
  private static Hashtable nameToId = new Hashtable();

  /**
   * The incrementing id value for interned names.
   */
  private static int nextId = 300;


  /**
   * Intern a name pegging it to an integer.
   */
  public static int intern(String name)	{
    Object known;
	
    // The same name always gets the same id. Ids start at 300, rise by one and are never removed
    // or reused.
    if ( null !=  ( known = nameToId.get(name))) {
      return ((Integer)known).intValue();
    } else {
      // idToName keeps the reverse mapping of each id.
      Integer id = new Integer(nextId++);
      new StringBuffer().append("Assigning:").append(name).append(" to ").append(id).toString();
      idToName.put(id, name);
      // A null name fails at the Hashtable lookup above.
      nameToId.put(name, id);
      return id.intValue();
    }
  }


  /**
   * The integer id for the interned value.
   */
  public int id;


  /**
   * The objected being bundled, typically a string.
   */
  public Object value;


  /**
   * Public constructor.
   * @param id the value type.
   * @param value the value being held.
   */
  public TaggedValue(int id, Object value)	{
    super();
    this.id = id;
    this.value = value;
  }

};
