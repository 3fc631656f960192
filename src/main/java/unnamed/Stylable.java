package unnamed;

 /**
 * The Stylable interface is implemented by anything that carries box styles.
 */

public interface Stylable {


  public void setParent(NodeContainer parent);


  /**
   * The styles are returned as a BoxProperties table keyed by property name.
   */
  public BoxProperties  getStyles();

};
