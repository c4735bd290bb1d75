/*
 * Provides the shared layout and drawing for full-screen pages that subclasses build by
 * implementing paint and keyPressed. The constructor scales the bar height, menu line height and
 * side width from the screen size, using 176x220 as the reference. drawChrome paints the frame,
 * the soft-key labels, the title and the status indicators, which it reads from AppStore.
 * drawOptionMenu draws a pop-up menu that opens one row per paint, tracked by visibleCount, and
 * highlights the entry at cursor.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class UiScreen {
    /**
     * These layout values are static, so every screen shares them, and each constructor recomputes
     * them for its own size.
     */
    public static int barHeight = 20;
    public static int sideWidth = 3;
    public static int lineHeight = 30;
    private Font font;
    public int width;
    public int height;
    public int flags;
    public Image statusIcon;
    public boolean active = false;
    public int visibleCount = 0;
    public int cursor = 0;

    public UiScreen(int w, int h) {
        width = w;
        height = h;
        // Rounds height * 20 / 220 to the nearest whole number: height 208 gives 4160 / 220 = 18
        // remainder 200, which is at least 110, so 19. The result is then raised to at least 16.
        barHeight = height * 20 / 220;
        if (height * 20 % 220 >= 110) {
            barHeight++;
        }

        if (barHeight < 16) {
            barHeight = 16;
        }

        // Menu rows follow the bar height but are at least 20px tall.
        lineHeight = barHeight;
        if (lineHeight < 20) {
            lineHeight = 20;
        }

        // Uses the same rounding against width 176: width 240 gives 720 / 176 = 4 remainder 16, so
        // 4.
        sideWidth = width * 3 / 176;
        if (width * 3 % 176 >= 88) {
            ++sideWidth;
        }

        flags = 0;
    }

    public abstract void paint(Graphics g);

    public abstract void keyPressed(int key);

    /**
     * Paints the frame that screens share: top and bottom bars, side strips and 3px corner ticks
     * inside the content area, then the soft-key labels, the title and the status icon.
     */
    public final void drawChrome(Graphics g, String cmdL, String cmdR, String title) {
        font = g.getFont();
        g.setClip(0, 0, width, height);
        g.setColor(0xFF31BE);
        g.fillRect(0, 0, width, barHeight);
        g.fillRect(0, height - barHeight, width, barHeight);
        g.fillRect(0, 0, sideWidth, height);
        g.fillRect(width - sideWidth, 0, sideWidth, height);
        g.fillRect(sideWidth, barHeight, 3, 1);
        g.fillRect(sideWidth, barHeight, 1, 3);
        g.fillRect(width - sideWidth - 3, barHeight, 3, 1);
        g.fillRect(width - sideWidth - 1, barHeight, 1, 3);
        g.fillRect(sideWidth, height - barHeight - 1, 3, 1);
        g.fillRect(sideWidth, height - barHeight - 3, 1, 3);
        g.fillRect(width - sideWidth - 3, height - barHeight - 1, 3, 1);
        g.fillRect(width - sideWidth - 1, height - barHeight - 3, 1, 3);


        // Phan lenh mem 
        g.setColor(16777215);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        // The vertical centring uses the height of the font the Graphics held on entry, saved in
        // font, not the bold font just set.
        g.drawString(cmdL, 0, height - barHeight + (barHeight - font.getHeight()) / 2, 0);
        g.drawString(cmdR, width, height - barHeight + (barHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.RIGHT);
        g.drawString(title, width - 3, (barHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.RIGHT);


         // Ve signal 
        g.setClip(0, 0, width, barHeight);
        // The icon is drawn clipped to the top bar, and parts are then covered in bar colour: the
        // whole 14x11 area when signal is 0 or less, a 3px column at +22 when gsmOk is false, and
        // two 2px columns at +28 and +36 when gprsOk is false.
        g.drawImage(statusIcon, sideWidth, (barHeight - 11) / 2, 0);
        g.setColor(0xFF31BE);
        if (AppStore.signal <= 0) {
            g.fillRect(sideWidth, (barHeight - 11) / 2, 14, 11);
        }

        if (!AppStore.gsmOk) {
            g.fillRect(sideWidth + 22, (barHeight - 11) / 2, 3, 11);
        }

        if (!AppStore.gprsOk) {
            g.fillRect(sideWidth + 28, (barHeight - 11) / 2, 2, 11);
            g.fillRect(sideWidth + 28 + 8, (barHeight - 11) / 2, 2, 11);
        }

        g.setClip(0, 0, width, height);
    }

    /**
     * Each call adds one row to visibleCount until it reaches the item count, so the panel,
     * anchored on the bottom bar, grows upward over successive paints. Items are drawn only once
     * the panel is fully open.
     */
    public final void drawOptionMenu(Graphics g, String[] items, int selectedIndex) {
        font = g.getFont();
        int count = items.length;
        if (visibleCount < count) {
            ++visibleCount;
        }

        g.setClip(0, 0, width, height);
        drawChrome(g, "Chon", "Tro lai", "TUY CHON");
        g.setColor(0xFF31BE);
        drawRoundedRect(sideWidth + 2, height - visibleCount * lineHeight - 2 - barHeight, 5 * lineHeight + 10, visibleCount * lineHeight, g);
        if (visibleCount >= count) {
            for (int index = 0; index < items.length; ++index) {
                g.setColor(16777215);
                if (index == cursor) {
                    g.setColor(0xFF31BE);
                }

                // The top of item i is height - (count - i) * lineHeight - barHeight: with height
                // 220, bar and line height 20 and 3 items, item 0 sits at 140 and item 2 at 180,
                // before centring.
                g.drawString(items[index], 10 + sideWidth, height - (count - index) * lineHeight - barHeight + (lineHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }

            g.setColor(255, 255, 255);
            // The item at cursor is redrawn in bar colour over a white box.
            g.fillRect(6 + sideWidth, height - (count - cursor) * lineHeight - barHeight, 5 * lineHeight + 2, lineHeight - 4);
            g.setColor(0xFF31BE);
            g.drawString(items[cursor], 10 + sideWidth, height - (count - cursor) * lineHeight - barHeight + (lineHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(255, 255, 255);
    }

    /**
     * Fills an inset interior and edges shortened by 3px at each end, which leaves the corners
     * notched; w and h need to be at least 6 for the edge lengths to be positive.
     */
    public static void drawRoundedRect(int x, int y, int w, int h, Graphics g) {
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        g.fillRect(x + 3, y, w - 6, 1);
        g.fillRect(x + 3, y + h - 1, w - 6, 1);
        g.fillRect(x, y + 3, 1, h - 6);
        g.fillRect(x + w - 1, y + 3, 1, h - 6);
    }
}
