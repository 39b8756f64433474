// Stand-in for the phone network's SMS service (not part of the game): MicroEmulator creates it from
// `--impl sms.SmsOutbox` and hands it every sms:// URL. Each message sent is delivered: it is kept in
// the outbox (address, text), where tests read it, and printed.
package sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public class SmsOutbox extends ConnectorAdapter implements ImplementationInitialization {
    /** Every message sent, oldest first: {address, text}. */
    public static final List<String[]> SENT = new ArrayList<>();

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("sms", this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    public Connection open(String name, int mode, boolean timeouts) {
        return new Outgoing(name);
    }

    static final class Text implements TextMessage {
        private String address, text;

        Text(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String data) {
            text = data;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String addr) {
            address = addr;
        }

        public Date getTimestamp() {
            return null;
        }
    }

    static final class Outgoing implements MessageConnection {
        private final String url;

        Outgoing(String url) {
            this.url = url;
        }

        /**
         * Always builds a text message and ignores the type; the Wireless Messaging API returns a
         * binary message for that type and rejects unknown types.
         */
        public Message newMessage(String type) {
            return new Text(url);
        }

        public Message newMessage(String type, String address) {
            return new Text(address);
        }

        public void send(Message msg) throws IOException {
            String address = msg.getAddress().replaceFirst("^sms://", "");
            String text = ((TextMessage) msg).getPayloadText();
            synchronized (SENT) {
                SENT.add(new String[] {address, text});
            }
            System.out.println("SMS to " + address + ": " + text);
        }

        public Message receive() throws IOException {
            throw new IOException("this outbox receives nothing");
        }

        public void setMessageListener(MessageListener l) {
        }

        /**
         * Always 1 here, whatever the text length; in the Wireless Messaging API the count depends
         * on the payload.
         */
        public int numberOfSegments(Message msg) {
            return 1;
        }

        public void close() {
        }
    }
}
