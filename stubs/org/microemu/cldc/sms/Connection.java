// Stand-in for the phone's SMS connection (JSR-120 "sms://"), which MicroEmulator does not have:
// MicroEmulator's Connector opens "sms://..." through this class. Each text message sent is handed
// to the stand-in content server (POST to the URL of the system property standin.sms, default
// http://localhost:8765/sms) with its destination number and text; no message ever arrives.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection {

    public javax.microedition.io.Connection open(final String name) throws IOException {
        return new MessageConnection() {
            public Message newMessage(String type) {
                // Only "text" is accepted here, while JSR-120 also makes "binary" messages.
                if (!"text".equals(type)) {
                    throw new IllegalArgumentException("only text messages: " + type);
                }
                // The message starts without an address; in JSR-120 a message made on a client
                // connection already carries the connection's address, so here send fails unless
                // the caller sets one.
                return new TextMessage() {
                    private String address;
                    private String text;

                    public String getAddress() {
                        return address;
                    }

                    public void setAddress(String address) {
                        this.address = address;
                    }

                    public String getPayloadText() {
                        return text;
                    }

                    public void setPayloadText(String text) {
                        this.text = text;
                    }
                };
            }

            public void send(Message message) throws IOException {
                // sms://+4712345678:1234 -> +4712345678
                String to = message.getAddress();
                if (to == null) {
                    throw new IllegalArgumentException("no address");
                }
                to = to.startsWith("sms://") ? to.substring(6) : to;
                if (to.indexOf(':') >= 0) {
                    to = to.substring(0, to.indexOf(':'));
                }
                String text = ((TextMessage) message).getPayloadText();
                byte[] form = ("to=" + URLEncoder.encode(to, "UTF-8") + "&text="
                        + URLEncoder.encode(text == null ? "" : text, "UTF-8")).getBytes("UTF-8");
                HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("standin.sms",
                        "http://localhost:8765/sms")).openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                // A streamed POST is not silently sent again.
                c.setFixedLengthStreamingMode(form.length);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = c.getOutputStream();
                out.write(form);
                out.close();
                if (c.getResponseCode() != 200) {
                    throw new IOException("SMS not delivered: HTTP " + c.getResponseCode());
                }
                c.getInputStream().close();
            }

            public void setMessageListener(MessageListener listener) {
            }

            public void close() {
            }
        };
    }
}
