/*
 * Holds the program's shared static state (network indicators, the last send outcome, the Display)
 * and keeps the message array in one RMS record store. saveMessages deletes the whole store and
 * rewrites every message in array order, so loadMessages can read the messages back by position.
 * Any exception while saving or loading is printed; a failed load returns an empty array.
 * MainMidlet sets display, which onSent needs.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

/**
 * The program's static state and its record store. Messages are kept one record each, oldest
 * first, so record n + 1 holds array index n.
 */
public final class AppStore {
    private static final String STORE_NAME = "messages";

    // Network state that drawChrome reads.
    public static int signal;
    public static boolean gsmOk;
    public static boolean gprsOk;

    public static boolean sendFailed;
    public static Display display;

    public static void saveMessages(Message[] messages) {
        // Recreating the store makes record ids start again at 1, which loadMessages relies on;
        // without it, new records would follow the old ones.
        clearStore();
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            for (int i = 0; i < messages.length; ++i) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeUTF(messages[i].sender);
                out.writeUTF(messages[i].body);
                out.writeInt(messages[i].status);
                // Record layout is sender, body (both writeUTF), then status (writeInt);
                // loadMessages reads the fields back in the same order.
                store.addRecord(bytes.toByteArray(), 0, bytes.size());
            }

            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public static Message[] loadMessages() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // A new or empty store gives a zero-length array, which MainCanvas.refresh treats as
            // nothing saved.
            Message[] messages = new Message[store.getNumRecords()];
            for (int i = 0; i < messages.length; ++i) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(i + 1)));
                messages[i] = new Message(in.readUTF(), in.readUTF(), in.readInt());
            }

            store.closeRecordStore();
            return messages;
        } catch (Exception e) {
            System.out.println(e);
            // A missing record id or a short record ends with no messages at all, not a partial
            // list.
            return new Message[0];
        }
    }

    public static void clearStore() {
        try {
            RecordStore.deleteRecordStore(STORE_NAME);
        } catch (Exception e) {
            // Nothing was saved yet.
        }
    }

    public static void deleteAll() {
        clearStore();
    }

    public static void onSent() {
        // The alert is shown over the current screen, and that screen returns once the alert is
        // dismissed.
        display.setCurrent(new Alert(null, "Da gui", null, AlertType.INFO), display.getCurrent());
    }
}
