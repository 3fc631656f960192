/*
 * Stand-in for the phone's Wireless Messaging API (JSR-120), which no registry serves: only the
 * members that the client calls. MicroEmulator has no SMS; see the README.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    String getPayloadText();

    void setPayloadText(String text);
}
