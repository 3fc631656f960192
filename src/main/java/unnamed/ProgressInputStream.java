/*
 * Each single-byte read() adds one to the owner's shared chunkOffset, even the read at end of
 * stream, before delegating to the length-limited parent.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

final class ProgressInputStream extends LimitedInputStream
{
  private final MessageReceiver owner;

  ProgressInputStream(MessageReceiver owner, InputStream in, long length)
  {
    super(in, length);
    this.owner = owner;
  }

  public final int read() throws IOException {
    this.owner.chunkOffset += 1L;
    return super.read();
  }
}
