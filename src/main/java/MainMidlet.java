import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts. The canvas ends it through notifyDestroyed.
 */
public final class MainMidlet extends MIDlet {
    private MainCanvas canvas;

    protected void startApp() {
        AppStore.display = Display.getDisplay(this);
        if (canvas == null) {
            canvas = new MainCanvas(this);
        }

        AppStore.display.setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
