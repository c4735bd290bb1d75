/*
 * Runs the program end to end under MicroEmulator's headless runner. Each test seeds the record
 * store with AppStore.saveMessages, starts MainMidlet again, presses raw key codes on the canvas
 * and then checks the saved senders, the Displayable on screen, canvas and screen fields, or
 * pixels painted into an off-screen Image. Checks on screen changes, ending and the send outcome
 * go through eventually, which polls. The send tests direct the stub SMS connection to a fresh
 * temporary outbox through the sms.outbox property and inspect the files it writes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MainMidlet in MicroEmulator (file record store under target/home) and presses keys on
 * the canvas that it shows.
 */
public class MainCanvasTest {
    /**
     * Colours as compared after pixel drops the alpha byte: BAR is expected at the title bar,
     * SELECTED on the highlighted row.
     */
    private static final int BAR = 0xFF31BE;
    private static final int SELECTED = 0x00DD00;

    static Displayable shown() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static boolean eventually(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times at 50 ms, about five seconds, then tests once more, so a
        // condition that turns true late still passes; a timeout yields false, not an exception.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); ++i) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    static MainCanvas launch() throws Exception {
        // Starts the emulator with a file record store and the system class loader; the assert
        // waits until the canvas is what the display shows.
        Headless.main(new String[]{"--rms", "file", "--appclassloader", "system", "MainMidlet"});
        assertTrue(eventually(() -> shown() instanceof MainCanvas));
        return (MainCanvas) shown();
    }

    /** Saves the messages, oldest first, then starts the MIDlet over them. */
    static MainCanvas start(String... senders) throws Exception {
        launch(); // the record store is there only once the emulator runs
        Message[] saved = new Message[senders.length];
        for (int i = 0; i < saved.length; ++i) {
            // Status alternates 0, 1, 0 by index, and each body is "body " plus the sender, which
            // is what opened results are compared against, e.g. sender "c" gives "c/body c".
            saved[i] = new Message(senders[i], "body " + senders[i], i % 2);
        }
        AppStore.saveMessages(saved);
        // Launching again is what makes the canvas read the messages just saved.
        return launch();
    }

    static TextBox open(MainCanvas canvas, int key) throws Exception {
        canvas.keyPressed(key);
        assertTrue(eventually(() -> shown() instanceof TextBox));
        return (TextBox) shown();
    }

    static String opened(MainCanvas canvas, int key) throws Exception {
        TextBox box = open(canvas, key);
        // Back puts the canvas on screen again so the next keys reach it; the result is
        // title/text, e.g. "a/body a".
        canvas.commandAction(canvas.backCommand, box);
        assertTrue(eventually(() -> shown() == canvas));
        return box.getTitle() + "/" + box.getString();
    }

    static String savedSenders() {
        String senders = "";
        for (Message message : AppStore.loadMessages()) {
            // Concatenates senders in record order, so "abc" means records a, b, c, oldest first.
            senders += message.sender;
        }
        return senders;
    }

    /** "Xoa" from the options menu, confirmed. */
    static void deleteTheSelected(MainCanvas canvas) {
        // -6 opens the menu, -2 then -5 picks the entry that sets canvas.state to 5, and the
        // second -5 is a confirming key for MainCanvas.
        canvas.keyPressed(-6);
        canvas.keyPressed(-2);
        canvas.keyPressed(-5);
        canvas.keyPressed(-5);
    }

    static boolean ended() throws InterruptedException {
        // Ended means the emulator's current MIDlet is no longer a MainMidlet, after closeScreen
        // calls notifyDestroyed.
        return eventually(() -> !(MIDletBridge.getCurrentMIDlet() instanceof MainMidlet));
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static Image painted(MainCanvas canvas) {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        // Paints synchronously into an off-screen Image, apart from whatever the emulator's
        // repaint thread has drawn.
        canvas.paint(image.getGraphics());
        return image;
    }

    @Test
    public void startListsNewestFirstWithItSelected() throws Exception {
        MainCanvas canvas = start("a", "b", "c");
        Image image = painted(canvas);
        // row is the top of the second list row: bar, a 2-pixel gap, then one entry of a
        // small-font line and a bold-font line.
        int row = UiScreen.barHeight + 2 + MainCanvas.smallFont.getHeight() + MainCanvas.boldFont.getHeight();
        assertEquals(SELECTED, pixel(image, canvas.getWidth() / 2, UiScreen.barHeight + 2));
        assertNotEquals(SELECTED, pixel(image, canvas.getWidth() / 2, row + 2));
        assertEquals(BAR, pixel(image, canvas.getWidth() / 2, 0));
        // Fire on the starting selection opens c, the newest, though it was saved last.
        assertEquals("c/body c", opened(canvas, -5));
    }

    @Test
    public void nothingSavedShowsNoticeWhoseRightKeyEnds() throws Exception {
        MainCanvas canvas = start();
        assertNull(canvas.screen);
        painted(canvas);
        canvas.keyPressed(-7);
        assertTrue(ended());
    }

    @Test
    public void movingWrapsAndScrollsTheSelectionIntoView() throws Exception {
        MainCanvas canvas = start("a", "b", "c");
        // From the newest at the top, -1 wraps to the oldest, a, and -2 from there wraps back to
        // c.
        canvas.keyPressed(-1);
        assertEquals("a/body a", opened(canvas, -5));
        canvas.keyPressed(-2);
        assertEquals("c/body c", opened(canvas, -5));

        // Fifteen messages and twelve -4 presses move the selection past what fits; the scan
        // between the bars passes only if the list scrolled to keep the highlight in view.
        canvas = start("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14");
        for (int i = 0; i < 12; ++i) {
            canvas.keyPressed(-4);
        }
        Image image = painted(canvas);
        boolean selectionShown = false;
        for (int y = UiScreen.barHeight; y < canvas.getHeight() - UiScreen.barHeight; ++y) {
            selectionShown |= pixel(image, canvas.getWidth() / 2, y) == SELECTED;
        }
        assertTrue(selectionShown);
    }

    @Test
    public void menuGrowsInWrapsAndGoesBack() throws Exception {
        MainCanvas canvas = start("a");
        SavedMessageScreen screen = canvas.screen;
        canvas.keyPressed(-6);
        assertEquals(1, screen.mode);
        // The menu's visible entry count reaches 3 only over several repaints, so it is polled.
        assertTrue(eventually(() -> screen.visibleCount == 3));
        canvas.keyPressed(-1);
        // -1 from entry 0 wraps to the last of three entries, 2, and -2 wraps back to 0; -11 then
        // leaves the menu.
        assertEquals(2, screen.cursor);
        canvas.keyPressed(-2);
        assertEquals(0, screen.cursor);
        canvas.keyPressed(-11);
        assertEquals(0, screen.mode);
    }

    @Test
    public void viewEditFromTheMenuOpensTheSelectedMessage() throws Exception {
        MainCanvas canvas = start("a", "b");
        // Selects the older message, a, before opening the menu; -5 on its first entry opens that
        // selection.
        canvas.keyPressed(-2);
        canvas.keyPressed(-6);
        assertEquals("a/body a", opened(canvas, -5));
    }

    @Test
    public void deleteOneAsksFirstThenKeepsTheRest() throws Exception {
        MainCanvas canvas = start("a", "b", "c");
        canvas.keyPressed(-6);
        canvas.keyPressed(-2);
        canvas.keyPressed(-5);
        assertEquals(5, canvas.state);
        assertTrue(canvas.busy);
        // -7 answers no: busy and state are cleared and nothing is deleted.
        canvas.keyPressed(-7);
        assertEquals(0, canvas.state);
        assertTrue(!canvas.busy);
        assertEquals("abc", savedSenders());

        // The menu is still open on the same entry, so -5 asks again and -6 confirms, deleting the
        // selected newest message, c.
        canvas.keyPressed(-5);
        canvas.keyPressed(-6);
        assertEquals("ab", savedSenders());
        assertEquals(0, canvas.screen.mode);
        assertTrue(!canvas.busy);
    }

    @Test
    public void deletingTheOnlyMessageClearsTheStoreAndEnds() throws Exception {
        deleteTheSelected(start("a"));
        assertEquals("", savedSenders());
        assertTrue(ended());
    }

    @Test
    public void deleteAllAsksFirstThenEmptiesTheStore() throws Exception {
        MainCanvas canvas = start("a", "b");
        canvas.keyPressed(-6);
        // -1 from the first menu entry wraps to the last, which asks with state 4.
        canvas.keyPressed(-1);
        canvas.keyPressed(-5);
        assertEquals(4, canvas.state);
        canvas.keyPressed(-6);
        assertEquals("", savedSenders());
        // With every message gone the canvas has no screen, so it paints the notice instead of a
        // list.
        assertNull(canvas.screen);
        assertTrue(!canvas.busy);
    }

    @Test
    public void rightSoftKeyOnTheListEnds() throws Exception {
        start("a").keyPressed(-7);
        assertTrue(ended());
    }

    @Test
    public void indicatorsThatAreOffArePaintedOver() throws Exception {
        MainCanvas canvas = start("a");
        // gsmOk is static and seen by later tests, so finally resets it.
        AppStore.gsmOk = true;
        try {
            Image image = painted(canvas);
            // y is the middle of an 11-pixel-high strip centred in the bar; with only gsmOk set,
            // the probe at sideWidth + 23 should be white while those at + 5 and + 29 keep the bar
            // colour.
            int y = (UiScreen.barHeight - 11) / 2 + 5;
            assertEquals(BAR, pixel(image, UiScreen.sideWidth + 5, y));
            assertEquals(0xFFFFFF, pixel(image, UiScreen.sideWidth + 23, y));
            assertEquals(BAR, pixel(image, UiScreen.sideWidth + 29, y));
        } finally {
            AppStore.gsmOk = false;
        }
    }

    @Test
    public void whatTheListSavesIsThereAtTheNextStart() throws Exception {
        deleteTheSelected(start("a", "b", "c"));
        // After c is deleted, a fresh launch loads a and b and selects the newest, b.
        assertEquals("b/body b", opened(launch(), -5));
    }

    static TextBox sendEdited(String number, File outbox) throws Exception {
        // The stub connection reads this property at each send, so every test gets its own outbox.
        System.setProperty("sms.outbox", outbox.getPath());
        MainCanvas canvas = start(number);
        TextBox box = open(canvas, -5);
        box.setString("edited");
        canvas.commandAction(canvas.sendCommand, box);
        return box;
    }

    @Test
    public void sendDeliversTheShownTextToTheNumberAndSaysSo() throws Exception {
        File outbox = Files.createTempDirectory("outbox").toFile();
        AppStore.sendFailed = true;
        sendEdited("0901234567", outbox);
        assertTrue(eventually(() -> shown() instanceof Alert));
        assertEquals("Da gui", ((Alert) shown()).getString());
        File[] sent = outbox.listFiles();
        assertEquals(1, sent.length);
        // Matches the stub's file naming: the number, then the port part of the address, then a
        // temp-file suffix.
        assertTrue(sent[0].getName().startsWith("0901234567-16555-"));
        assertEquals("edited", new String(Files.readAllBytes(sent[0].toPath())));
    }

    @Test
    public void sendToWhatIsNoNumberFails() throws Exception {
        File outbox = Files.createTempDirectory("outbox").toFile();
        // The stub rejects "Me" as not digits with an optional leading +, so no file is written
        // and no alert replaces the text box.
        TextBox box = sendEdited("Me", outbox);
        assertTrue(eventually(() -> AppStore.sendFailed));
        assertEquals(0, outbox.listFiles().length);
        assertTrue(shown() == box);
    }
}
