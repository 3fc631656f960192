package unnamed;

import com.vallalia.client.app.VallaliaMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ServiceClient {

  /**
   * Last progress code set: 3 connecting, 4 sending, 5 reading, 6 received, 8 failed.
   */
  private byte state = 0;
  
  public byte connectionType = 'e';
  
  public ByteArrayOutputStream buffer = null;

  /** Base service address. */
  String serviceUrl = null;
  
  /** Service address. */
  String serviceAddress = null;
  
  /** Protocol version. */
  String version = null;
  
  /** Listener. */
  public Vector listeners = new Vector();
  
  /** Target for Vallalia UI errors. */
  private VallaliaMidlet midlet = null;

  /** Constructs a service client. */
  public ServiceClient() {
    midlet = null;
  }

  /** Constructs a service client. */
  public ServiceClient(final VallaliaMidlet squMidlet) {
    midlet = squMidlet;
  }

  /**
   * Sends the provided request.
   *
   * @param request Request payload.
   *
   * @return The response stream, or {@code null} on failure.
   */
  public DataInputStream sendRequest(final byte[] request) {
    if (null == request) {
      // Thrown before any state change or listener call.
      throw new IllegalArgumentException("Request paload must not be null");
    }
    final int sentSize = request.length;

    DataInputStream response = null;
    HttpConnection connection = null;
    DataOutputStream sender = null;
    DataInputStream receiver = null;
    
    try {
      // Connecting.
      setState((byte) 3);

      connection = (HttpConnection) Connector.open(serviceUrl);
      connection.setRequestMethod(HttpConnection.POST);
      // The connection uses serviceUrl, while the address header carries serviceAddress.
      connection.setRequestProperty("X_VALLALIA_VERSION", version);
      connection.setRequestProperty("X_VALLALIA_SERVICEADDRESS", serviceAddress);
      
      sender = connection.openDataOutputStream();
      
      // Found the server, send request.
      setState((byte) 4);
      sender.write(request);
      
      // The request was sent.
      final int status = connection.getResponseCode();

      if (status == HttpConnection.HTTP_OK) {
        // Read the response.
        receiver = connection.openDataInputStream();
        setState((byte) 5);

        // getLength() gives -1 when the length is unknown, which sends it to the read-until-end
        // branch.
        final int responseSize = (int) connection.getLength();
        if (null != midlet) {
          midlet.addBytes(sentSize + responseSize);
        }
        byte[] responseBuffer = null;
        if (responseSize > 0) {
          final byte[] chunk = new byte[1024];
          final ByteArrayOutputStream received = new ByteArrayOutputStream();
          int remaining = responseSize;
          // Reads exactly responseSize bytes. An early end throws EOFException, which is reported
          // as a connection problem and returns null.
          while (remaining > 0) {
            final int count = receiver.read(chunk, 0,
                Math.min(chunk.length, remaining));
            if (count < 0) {
              throw new EOFException();
            }
            received.write(chunk, 0, count);
            remaining -= count;
          }
          responseBuffer = received.toByteArray();

          // Received.
          setState((byte) 6);
        } else {
          if (null != midlet) {
            midlet.userInterface.rootPanel.showMessage("Unable to read data length.",
                3000L, 0xFF0000);
          }

          // Don't know the response size, so gather all bytes.
          final byte[] buffer = new byte[1024];
          final ByteArrayOutputStream collector = new ByteArrayOutputStream();
          int recvCount = 0;
          // Reads until read() returns 0 or less. State 6 is not set on this path.
          while ((recvCount = receiver.read(buffer)) > 0) {
            collector.write(buffer, 0, recvCount);
          }
          responseBuffer = collector.toByteArray();
        }

        // Create a stream for reading the buffer.
        response = new DataInputStream(new ByteArrayInputStream(responseBuffer));
      } else {
        // Error.
        setState((byte) 8);

        final String errorInfo = "Connecting to the server failed, code: "
            + status;
        // Carries code 1 and the HTTP status, so the catch below routes it to
        // MessageReceiver.handleError.
        throw new IndexedIOException(errorInfo, 1, status);
      }
    } catch (final IOException e) {
      // Report the error to the midlet's UI, when there is one.
      if (null != midlet) {
        if (e instanceof IndexedIOException) {
          MessageReceiver.handleError((IndexedIOException) e, midlet, null,
              midlet.userInterface.messageQueue);
        } else {
          final String emsg = "Connection problem: " + e.getMessage();
          
          midlet.userInterface.rootPanel.showMessage(emsg, 5000L, 0xFF0000);
          // Handed on like the status errors: before the skin the UI asks for it again.
          midlet.userInterface.messageQueue.send(new TaggedValue(1, e));
        }
      }
      
      setState((byte) 8);
    } finally {
      // Close the connection and streams.
      if (null != sender) {
        try {
          sender.close();
        } catch (final IOException e) {
          // Ignored
        }
      }

      if (null != receiver) {
        try {
          receiver.close();
        } catch (final IOException e) {
          // Ignored
        }
      }

      if (null != connection) {
        try {
          connection.close();
        } catch (final IOException e) {
          // Ignored
        }
      }
    }
    
    return response;
  }
  
  /**
   * Changes the state of the client.
   *
   *@param progrCode Progress code.
   */
  public final void setState(final byte progrCode) {
    // Listeners are called in order before state changes. Entries that are not ByteConsumers are
    // skipped.
    for (final Enumeration k = listeners.elements(); k.hasMoreElements();) {
      final Object item = k.nextElement();
      if (item instanceof ByteConsumer) {
        final ByteConsumer entry = (ByteConsumer) item;
        entry.accept(progrCode);
      }
    }
    this.state = progrCode;
  }
}
