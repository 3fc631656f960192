package unnamed;

import java.io.IOException;

/**
 *  IOException carrying an error offset.
 */
public final class IndexedIOException extends IOException {


  int flags;


  /**
   * The constructor always overwrites this with text_index, so it is -1 only if a caller passes
   * -1.
   */
  public int errorOffset = -1;



  /**
   *  Constructor
   */
  public IndexedIOException(String message,int flags,int text_index) {
    super(message);
    this.flags = flags;
    this.errorOffset = text_index;
  }

};
