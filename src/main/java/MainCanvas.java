import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The full-screen canvas that paints the current UiScreen and hands it each key. While state is 4
 * ("Xoa het") or 5 ("Xoa") it asks first, in the title bar over the screen.
 */
public final class MainCanvas extends Canvas implements Runnable, CommandListener {
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public boolean busy = false;
    public int state = 0;
    // Null when nothing is saved: the canvas then shows a notice.
    public SavedMessageScreen screen;
    private MainMidlet midlet;
    Command backCommand = new Command("Tro lai", Command.BACK, 1);
    Command sendCommand = new Command("Gui", Command.SCREEN, 1);
    private Message opened;

    public MainCanvas(MainMidlet owner) {
        midlet = owner;
        setFullScreenMode(true);
        refresh();
        new Thread(this).start();
    }

    public final void refresh() {
        Message[] messages = AppStore.loadMessages();
        screen = messages.length == 0 ? null : new SavedMessageScreen(this, messages);
        repaint();
    }

    public final void closeScreen() {
        if (screen != null) {
            screen.release();
        }

        midlet.notifyDestroyed();
    }

    public final void openMessage(Message message) {
        TextBox box = new TextBox(message.sender, message.body, Math.max(160, message.body.length()), TextField.ANY);
        box.addCommand(backCommand);
        box.addCommand(sendCommand);
        opened = message;
        box.setCommandListener(this);
        AppStore.display.setCurrent(box);
    }

    public final void commandAction(Command command, Displayable shown) {
        if (command == sendCommand) {
            // SmsSender only ever sets sendFailed, so each send starts it afresh.
            AppStore.sendFailed = false;
            new SmsSender(((TextBox) shown).getString().getBytes(), opened.sender).sendAsync();
            return;
        }

        AppStore.display.setCurrent(this);
    }

    /**
     * Repaints while the screen is active, so that the option menu grows in.
     */
    public final void run() {
        for (UiScreen shown = screen; shown != null && shown.active; shown = screen) {
            repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected final void paint(Graphics g) {
        if (screen != null) {
            screen.paint(g);
            if (state != 0) {
                // The question stands in the title bar, which the screen repaints once answered.
                screen.drawChrome(g, "Co", "Khong", state == 5 ? "XOA TIN NAY?" : "XOA HET?");
            }
            return;
        }

        int w = getWidth();
        int h = getHeight();
        g.setColor(0xFFCCFF);
        g.fillRect(0, 0, w, h);
        g.setColor(0);
        g.setFont(boldFont);
        g.drawString("Khong co tin nhan", w / 2, h / 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString("Thoat", w, h, Graphics.BOTTOM | Graphics.RIGHT);
    }

    protected final void keyPressed(int key) {
        if (screen == null) {
            if (key == -7) {
                closeScreen();
            }
        } else if (state == 0) {
            screen.keyPressed(key);
        } else if (key == -6 || key == -5) {
            // Confirmed: busy stays set, so the screen deletes on this same key.
            state = 0;
            screen.keyPressed(key);
        } else if (key == -7 || key == -11) {
            busy = false;
            state = 0;
        }
    }
}
