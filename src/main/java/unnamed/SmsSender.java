/*
 * Sends a text SMS over a server-mode message connection on a port (4711 unless another positive
 * port is given) and listens for incoming messages on it. create opens the connection and prepares
 * an empty text message, turning each failure into a ParseFailure with a readable detail.
 * setAddress and setPayloadText fill the message; send checks it, transmits it and then registers
 * this object as the listener. When a message arrives, sendState becomes 2 and one thread waiting
 * on the lock passed to create is woken; close releases the connection.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class SmsSender
  implements MessageListener
{
  private static int defaultPort = 4711;
  /**
   * 0 before any send, 1 after a successful send, 2 once a message arrives on this connection.
   */
  private byte sendState = 0;
  private TextMessage outgoingMessage = null;
  private TextMessage incomingMessage = null;
  private int port = defaultPort;
  private Object notifyLock = null;
  private MessageConnection connection = null;

  private SmsSender()
  {
  }

  public static SmsSender create(Object lock) throws ParseFailure
  {
    return create(defaultPort, lock);
  }

  private static SmsSender create(int port, Object lockRef) throws ParseFailure {
    SmsSender sender = null;
    try {
      sender = new SmsSender();
      sender.notifyLock = lockRef;
      // A port of zero or less keeps the default.
      if (0 < port)
      {
        sender.port = port;
      }

      sender.connection = ((MessageConnection)Connector.open(new StringBuffer().append("sms://:").append(sender.port).toString()));

      sender.outgoingMessage = ((TextMessage)sender.connection.newMessage("text"));
    }
    catch (SecurityException sx)
    {
      // Security, missing-connection, I/O and argument errors each become a ParseFailure that
      // carries the original message plus a detail text for the user.
      ParseFailure ex = new ParseFailure(sx.getMessage());
      ex.detail = "SMS connection failure: check the Java permissions for the Brightpane client.";
      throw ex; } catch (ConnectionNotFoundException ncx) { ParseFailure ex = new ParseFailure(ncx.getMessage());
      ex.detail = "SMS connection failure: an SMS cannot be created.";
      throw ex; } catch (IOException iox) { ParseFailure ex = new ParseFailure(iox.getMessage());
      ex.detail = new StringBuffer().append("SMS connection failure. Reason: ").append(iox.getMessage()).toString();
      throw ex; } catch (IllegalArgumentException illx) { ParseFailure ex = new ParseFailure(illx.getMessage());
      ex.detail = new StringBuffer().append("SMS connection failure. Reason: ").append(illx.getMessage()).toString();
      throw ex;
    }
    return sender;
  }

  public final void setAddress(String destination)
  {
    if (null != this.outgoingMessage)
      this.outgoingMessage.setAddress(destination);
  }

  public final void setPayloadText(String text)
  {
    if (null != this.outgoingMessage)
      this.outgoingMessage.setPayloadText(text);
  }

  public final void send() throws ParseFailure
  {
    // The checks run in this order, so a missing message or connection is reported before an empty
    // payload or a missing address.
    ParseFailure ex;
    if (null == this.outgoingMessage) {
      ex = new ParseFailure();
      ex.detail = "Verification message not initialized properly";
      throw ex;
    }if (null == this.connection) {
      ex = new ParseFailure();
      ex.detail = "SMS connection not initialized properly";
      throw ex;
    }if (null == this.outgoingMessage.getPayloadText()) {
      ex = new ParseFailure();
      ex.detail = "Verification request empty.";
      throw ex;
    }if (null == this.outgoingMessage.getAddress()) {
      ex = new ParseFailure();
      ex.detail = "Verification request has no destination set.";
      throw ex;
    }
    try {
      this.connection.send(this.outgoingMessage);
      // The listener is registered only after a successful send, so notifications through this
      // object start only after the first send.
      this.connection.setMessageListener(this);
      this.sendState = 1;
    }
    catch (InterruptedIOException timeout) {
      ex = new ParseFailure();
      ex.detail = new StringBuffer().append("Verification request interrupted. Reason: ").append(timeout.getMessage()).toString();
      throw ex; } catch (IOException iox) { ex = new ParseFailure();
      ex.detail = new StringBuffer().append("Verification request failed: ").append(iox.getMessage()).toString();
      throw ex; } catch (IllegalArgumentException illx) { ex = new ParseFailure();
      ex.detail = new StringBuffer().append("Verification request failed: ").append(illx.getMessage()).toString();
      throw ex;
    }
  }

  public final void notifyIncomingMessage(MessageConnection connectionSource)
  {
    // Any exception is swallowed, so this callback never throws.
    try
    {
      // Messages on any other connection are ignored; the state change and the wake-up happen only
      // for this sender's own connection.
      if (!connectionSource.equals(this.connection)) {
        return;
      }

      this.sendState = 2;
      if (null == this.notifyLock) {
        return;
      }

      // notify requires holding the lock's monitor, hence the synchronized block; it wakes one
      // thread waiting on that object.
      synchronized (this.notifyLock) {
        this.notifyLock.notify();
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Close errors are ignored, and the connection field stays set after closing.
   */
  public final void close() {
    if (null != this.connection)
      try {
        this.connection.close();
      }
      catch (IOException e)
      {
      }
  }
}
