package unnamed;

/**
 * Implements a queue shared between different threads.
 */
public final class Mailbox {
    public Mailbox() {
    }
public Mailbox(String who) {
        name = who;
    }
    /**
     * Slots form a singly linked list, with the most recently registered slot first.
     */
    private RingBuffer slots;
    /**
     * Passing null finds the slot registered for a null thread, which any thread may send to.
     */
    private RingBuffer findSlot(Thread searchFor) {
        RingBuffer p = slots;
        while (p != null) {
            if (p.owner == searchFor) {
                return p;
            }
            p = p.next;
        }
        return null;
    }
    /**
     * Sends a message using the mailbox.
     * Only registered threads can send, unless a slot was registered for
     * a null thread. A RuntimeException is thrown if no slot is found.
     *
     * @param data the message to send
     */
    public final void send(Object data) {
        Thread me = Thread.currentThread();
        RingBuffer sendTo = findSlot(me);
        if (sendTo == null) {
            // A thread without its own slot falls back to the slot registered for null.
            sendTo = findSlot(null);
        }
        if (sendTo == null) {
            throw new RuntimeException("This thread " + me.getName() +
                    " is not allowed to send to the current mailbox(" +
                    (name == null ? "?" : name) +
                    ")!");
        }
        sendTo.put(data);
        wakeReceiver();
    }
    
    /**
     * Wakes up one thread waiting on the mailbox.
     */
    public final void wakeReceiver() {
        synchronized (lock) {
            // notify wakes only one waiting thread, even if several threads wait on the lock.
            lock.notify();
        }   
    }
    public final Object receive(long timeOut) {
        // Polled under the lock: a message sent meanwhile has its notify wait for the lock
        // until this thread waits, so the notify is not lost.
        synchronized (lock) {
            Object ret = poll();
            if (ret != null) {
                return ret;
            }
            try {
                // A timeOut of 0 waits until notified. An interrupt just ends the wait, and the
                // queue is polled once more.
                lock.wait(timeOut);
            } catch (InterruptedException ie) {
            }
        }
        return poll();
    }
    public final Object poll() {
        Object ret = null;
        RingBuffer p = slots;
        // Slots are taken from in list order, newest first; the first non-null message wins.
        while (p != null) {
            ret = p.take();
            if (ret != null) {
                break;
            }
            p = p.next;
        }
        return ret;
    }
    public final void register(Thread who, int size) {
        // Registering the same thread again keeps its existing slot and size.
        RingBuffer rb = findSlot(who);
        if (rb == null) {
            rb = new RingBuffer(this, who, size);
            rb.next = slots;
            slots = rb;
        }
    }
    /**
     * wait and notify both use this object, so replacing it must happen before any thread waits.
     */
    public Object lock = this;
    private String name;
}
