package unnamed;

import java.io.IOException;

/**
 *  IOException carrying an HTTP status code.
 */
public final class IndexedIOException extends IOException {


  int flags;


  /**
   * The constructor always overwrites this with statusCode, so it is -1 only if a caller passes
   * -1.
   */
  public int statusCode = -1;



  /**
   *  Constructor
   */
  public IndexedIOException(String message,int flags,int statusCode) {
    super(message);
    this.flags = flags;
    this.statusCode = statusCode;
  }

};
