/*
 * Stand-in for the phone's Wireless Messaging API (JSR-120), which no registry serves: only the
 * members that the client calls. MicroEmulator has no SMS; see the README.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    Message newMessage(String type);

    void send(Message message) throws IOException;

    void setMessageListener(MessageListener listener) throws IOException;
}
