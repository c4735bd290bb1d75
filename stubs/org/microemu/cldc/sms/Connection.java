/*
 * Stand-in for the SMS network, a device that this machine lacks. MicroEmulator opens "sms://"
 * addresses through this class; instead of a network it delivers each message's payload as one
 * file into an outbox folder: the system property sms.outbox, or target/outbox.
 */
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    private String address;

    public javax.microedition.io.Connection open(String name) {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String to) {
        Binary message = new Binary();
        message.setAddress(to);
        return message;
    }

    /** Writes the payload to the outbox as number-port-N.sms. */
    public void send(Message message) throws IOException {
        String target = message.getAddress().replaceFirst("^sms://", "");
        int colon = target.lastIndexOf(':');
        String number = colon < 0 ? target : target.substring(0, colon);
        if (!number.matches("\\+?[0-9]+")) {
            throw new IOException("not a phone number: '" + number + "'");
        }

        File outbox = new File(System.getProperty("sms.outbox", "target/outbox"));
        outbox.mkdirs();
        File file = File.createTempFile(number + "-" + target.substring(colon + 1) + "-", ".sms", outbox);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(((BinaryMessage) message).getPayloadData());
        }
    }

    /**
     * Fixed at 1 whatever the payload size, whereas the MessageConnection interface has this
     * return the segments the message needs, or 0 if it cannot be sent.
     */
    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("no incoming messages");
    }

    /**
     * Ignores the listener, where the interface registers it to be told of incoming messages.
     */
    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    private static final class Binary implements BinaryMessage {
        private String address;
        private byte[] payload;

        public String getAddress() {
            return address;
        }

        public void setAddress(String to) {
            address = to;
        }

        public Date getTimestamp() {
            return null;
        }

        public byte[] getPayloadData() {
            return payload;
        }

        public void setPayloadData(byte[] data) {
            payload = data;
        }
    }
}
