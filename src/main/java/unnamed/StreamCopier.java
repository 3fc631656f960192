/*
 * Copies an input stream to an output stream in 512-byte chunks and returns the number of bytes
 * copied, or -1 for a null stream or an EOFException.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamCopier
{
  public static int copyStream(InputStream reader, OutputStream writer)
    throws IOException
  {
    if ((null == reader) || (null == writer)) {
      return -1;
    }
    int bytesRead = 0;
    int numRead = 0;
    byte[] buffer = new byte[512];

    try
    {
      // The loop stops on the first read that returns 0 or less, which includes -1 at end of
      // stream; other IOExceptions propagate to the caller.
      while (0 < (numRead = reader.read(buffer, 0, buffer.length)))
      {
        bytesRead += numRead;
        writer.write(buffer, 0, numRead);
      }
      return bytesRead;
    } catch (EOFException e) {
    }
    return -1;
  }
}
