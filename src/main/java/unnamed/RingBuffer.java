/*
 * Bounded first-in first-out queue of objects in an array one slot larger than the requested size,
 * so equal indices mean empty and a write index one behind the read index means full.
 */
package unnamed;

public final class RingBuffer {

  private Object buffer[], lock;
  Thread owner;
  private volatile int readIndex = 0, writeIndex = 0;
  RingBuffer next;

  public RingBuffer(Object mutex, Thread owner, int size) {
    lock = mutex;
    this.owner = owner;
    buffer = new Object[size + 1];
  }

  public final void put(Object obj) {
    while (readIndex == ((writeIndex + 1) % buffer.length)) {
      synchronized (buffer) {
        try {
          buffer.wait(50);
        }
        catch (InterruptedException exc) {
        }
      }
    }

    buffer[writeIndex++] = obj;
    writeIndex %= buffer.length;

    if(lock != null) {
      synchronized (lock) {
        lock.notifyAll();
      }
    }
  }

  public final Object take() {
    if (readIndex == writeIndex) {
      return null;
    }
    Object ret = buffer[readIndex];
    buffer[readIndex] = null;
    readIndex = ++readIndex % buffer.length;
    // The read index is two past the write index only when the buffer was full before this take,
    // so a producer polling in put is woken early.
    if (readIndex == ((writeIndex + 2) % buffer.length)) {
      synchronized (buffer) {
        buffer.notify();
      }
    }

    return ret;
  }
}
