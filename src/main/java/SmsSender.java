/*
 * Sends a byte payload as a binary SMS to a phone number on port 16555, on its own thread started
 * by sendAsync. run opens a message connection, sends once, then records a failure in
 * AppStore.sendFailed or reports success through AppStore.onSent, and finally closes the
 * connection.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;

public final class SmsSender implements Runnable {
    private byte[] payload;
    private String address;
    private String port = "16555";

    public SmsSender(byte[] data, String phoneNumber) {
        payload = data;
        address = phoneNumber;
    }

    public final void sendAsync() {
        new Thread(this).start();
    }

    public final void run() {
        String url = "sms://" + address + ":" + port;
        System.out.println(">>>>>>>>" + url);
        MessageConnection connection = null;

        try {
            connection = (MessageConnection) Connector.open(url);
            BinaryMessage message = (BinaryMessage) connection.newMessage("binary");
            message.setAddress(url);
            System.out.println("Data gui di: " + payload);
            System.out.println("Kich thuoc cua goi byte gui di la :" + payload.length);
            message.setPayloadData(payload);
            connection.send(message);
        } catch (Throwable e) {
            AppStore.sendFailed = true;
            System.out.println("Send caught: ");
            e.printStackTrace();
        }

        // onSent is skipped whenever the flag is true; this class sets the flag but never clears
        // it.
        if (!AppStore.sendFailed) {
            AppStore.onSent();
        }

        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
                System.out.println("Closing connection caught: ");
                e.printStackTrace();
            }
        }

    }
}
