/*
 * Shows stored messages as a scrolling list and, in a second mode, as a three-item option menu for
 * opening the message, deleting it, or deleting all messages. The mode field decides which painter
 * paint calls and which key handler keyPressed calls. The painter, the key handlers and
 * deleteSelected all share selectedIndex, topIndex and recordCount. The constructor sets both
 * indices to the last array element, so the list opens on that entry. A delete runs only when the
 * canvas is already marked busy; otherwise the confirm press just marks it busy and sets its
 * state.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lists saved messages newest first. Row 0 shows records[topIndex] and lower indices follow
 * below it.
 */
public final class SavedMessageScreen extends UiScreen {
    private MainCanvas mainCanvas;
    /**
     * deleteSelected replaces this array rather than editing it. The constructor divides by its
     * length, so an empty array makes it throw ArithmeticException.
     */
    private Message[] records;
    private Image readIcon;
    private Font smallFont;
    private Font boldFont;
    private Font headerFont;

    private int recordCount;
    private int selectedIndex;
    private int topIndex;
    /**
     * The constructor replaces this with the two font heights plus 2.
     */
    private int rowHeight = 50;
    /**
     * This is the number of rows the paintList loop tries to draw: one more than fit whole, so a
     * partly visible last row is drawn and clipped.
     */
    private int visibleRows;
    /**
     * This is the vertical step of the scroll marker for each record; for example, a 220px screen
     * with 4 records gives (220 - 40) / 4 = 45.
     */
    private int scrollThumbHeight;
    /**
     * A value of 0 shows the list and any other value shows the option menu. Key -6 in list mode
     * sets it to 1; keys -7 and -11, or a completed single delete, set it back to 0.
     */
    public int mode = 0;

    private static final String[] menuItems = {"Xem-Sua", "Xoa", "Xoa het"};

    public SavedMessageScreen(MainCanvas canvas, Message[] savedMessages) {
        super(canvas.getWidth(), canvas.getHeight());
        mainCanvas = canvas;
        records = savedMessages;
        recordCount = records.length;
        scrollThumbHeight = (height - 40) / recordCount;
        // The last index is drawn on the top row, because row i shows records[topIndex - i].
        selectedIndex = recordCount - 1;
        smallFont = MainCanvas.smallFont;
        boldFont = MainCanvas.boldFont;
        headerFont = MainCanvas.boldFont;
        rowHeight = smallFont.getHeight() + boldFont.getHeight() + 2;
        visibleRows = (height - 40) / rowHeight + 1;
        System.out.println(height);
        System.out.println("so luong record ve" + visibleRows);
        topIndex = recordCount - 1;

        try {
            // If either image fails to load, the exception is only printed and the field stays
            // null.
            statusIcon = Image.createImage("/messstatus.png");
            readIcon = Image.createImage("/readstatus.png");
        } catch (Exception e) {
            System.out.println(e);
        }

        active = true;
    }


    private void paintList(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(0xFFCCFF);
        g.fillRect(0, 0, width, height);
        g.setColor(0xFDE0FD);
        g.fillRect(0, 60, width, 20);
        g.fillRect(0, 40, width, 15);
        g.fillRect(0, 30, width, 7);
        g.fillRect(0, 24, width, 3);
        g.fillRect(0, 21, width, 1);
        g.fillRect(0, height - barHeight * 2, width, 10);
        g.setColor(0xF28BBE);
        g.fillRect(width - 3 - sideWidth, barHeight, 3, height - barHeight * 2);
        g.setColor(0x04F3FC);
        // The thumb offset counts the records drawn above the selection: with 4 records and
        // selectedIndex 1, it sits 2 thumb steps below the top bar.
        g.fillRect(width - 3 - sideWidth, barHeight + (recordCount - selectedIndex - 1) * scrollThumbHeight, 3, (height - barHeight * 2) / recordCount);

        // Moves the window down until the selected row's bottom edge clears the lower bar. It
        // stops at topIndex == selectedIndex, as long as one row fits between the bars.
        while (barHeight + 1 + (topIndex - selectedIndex) * rowHeight + rowHeight - 1 > height - barHeight) {
            --topIndex;
        }

        // Moves the window up when the selection lies above row 0, for example after wrapping from
        // index 0 to the last index, so that the selection becomes the top row.
        while (selectedIndex > topIndex) {
            ++topIndex;
        }

        // Row i shows records[topIndex - i]; negative indices are skipped, so a short list leaves
        // empty rows at the bottom.
        for (int i = 0; i < visibleRows; ++i) {
            if (topIndex - i >= 0) {
                if (selectedIndex == topIndex - i) {
                    // Clipping to the area between the bars, left of the scrollbar, cuts off the
                    // highlight of a partly visible last row at the lower bar.
                    g.setClip(0, barHeight, width - sideWidth - 3, height - barHeight * 2);
                    g.setColor(0xdd00);
                    g.fillRect(0, barHeight + 1 + i * rowHeight, width - 3 - sideWidth, rowHeight - 1);
                }

                // The 16px clip shows one frame of the icon strip, picked by the status
                g.setClip(3, barHeight + 1 + i * rowHeight, 16, 14);
                int iconX;

                if (records[topIndex - i].status == 0) {
                    iconX = 3;
                } else {
                    // With a 16px clip at x = 3, drawing at 3 shows the strip's first 16px frame,
                    // and drawing at -13 shifts the strip 16px left to show the second frame.
                    iconX = -13;
                }

                g.drawImage(readIcon, iconX, barHeight + 1 + i * rowHeight, 0);
                g.setClip(0, barHeight, width - 3 - sideWidth, height - barHeight * 2);
                g.setFont(boldFont);
                g.setColor(0);
                g.drawString(records[topIndex - i].sender, 20, barHeight + 1 + i * rowHeight, 0);
                g.setFont(smallFont);
                g.setColor(0x5678FF);
                g.drawString(records[topIndex - i].body, 20, barHeight + 1 + i * rowHeight + boldFont.getHeight() + 1, 0);
                g.setColor(16777215);
                // A 2px white divider sits just below the row's two text lines.
                g.fillRect(0, barHeight + 1 + i * rowHeight + smallFont.getHeight() + boldFont.getHeight(), width - 3, 2);
            }
        }

        drawChrome(g, "Tuy chon", "Thoat", "TIN DA LUU");
        g.setColor(255);
        g.setFont(headerFont);
    }

    public final void paint(Graphics g) {
        if (mode == 0) {
            paintList(g);
        } else {
            drawOptionMenu(g, menuItems, 0);
        }

    }

    /**
     * Handles keys in list mode; codes not listed are ignored.
     */
    private void onListKey(int key) {
        switch (key) {
            case -11:
            case -7:
                mainCanvas.closeScreen();
                break;
            case -6:
                mode = 1;
                // Resets the menu's opening animation so that drawOptionMenu grows the menu again
                // from zero rows.
                visibleCount = 0;
                return;
            case -5:
                mainCanvas.openMessage(records[selectedIndex]);
                return;
            case -4:
            case -2:
                // Decreasing the index moves the highlight one row down the screen; from index 0,
                // the modulo wraps it to the last index, which is drawn at the top.
                selectedIndex = (selectedIndex - 1 + recordCount) % recordCount;
                return;
            case -3:
            case -1:
                // Increasing the index moves the highlight up; from the last index, it wraps to 0.
                selectedIndex = (selectedIndex + 1 + recordCount) % recordCount;
                return;
            default:
                break;
        }

    }

    /**
     * Handles keys in menu mode: cursor indexes menuItems, where 0 opens the message, 1 deletes it
     * and 2 deletes all.
     */
    private void onOptionKey(int key) {
        switch (key) {
            case -11:
            case -7:
                mode = 0;
                break;
            case -6:
            case -5:
                if (cursor == 0) {
                    mainCanvas.openMessage(records[selectedIndex]);
                    return;
                }

                if (cursor == 1) {
                    // The first confirm press only marks the canvas busy and sets its state to 5;
                    // the delete runs on a press that finds busy already set.
                    if (!mainCanvas.busy) {
                        mainCanvas.busy = true;
                        mainCanvas.state = 5;
                        return;
                    }

                    try {
                        deleteSelected();
                        return;
                    } catch (Exception e) {
                        System.out.println(e);
                        return;
                    }
                }

                if (cursor == 2) {
                    if (!mainCanvas.busy) {
                        mainCanvas.busy = true;
                        mainCanvas.state = 4;
                        return;
                    }

                    // This follows the same two-step pattern with state 4; the second press
                    // empties the store, clears busy and asks the canvas to refresh.
                    AppStore.deleteAll();
                    mainCanvas.busy = false;
                    mainCanvas.refresh();
                    return;
                }
                break;
            case -4:
            case -2:
                // The cursor wraps around the menu items.
                cursor = (cursor + 1 + menuItems.length) % menuItems.length;
                return;
            case -3:
            case -1:
                cursor = (cursor - 1 + menuItems.length) % menuItems.length;
                return;
            default:
                break;
        }

    }

    public final void keyPressed(int key) {
        if (mode == 0) {
            onListKey(key);
        } else {
            onOptionKey(key);
        }

    }

    /**
     * Removes records[selectedIndex] by copying the other records into an array one shorter, then
     * clamps both indices and saves the new array. For example, 3 records with index 2 selected
     * leave records 0 and 1, and selectedIndex drops to 1. When only one record is left, it clears
     * the store and closes the screen instead, so this method never produces an empty array.
     */
    private void deleteSelected() {
        Message[] newArray;
        int i;
        if (recordCount > 1) {
            newArray = new Message[recordCount - 1];

            for (i = 0; i < selectedIndex; ++i) {
                newArray[i] = records[i];
            }

            for (i = selectedIndex; i < recordCount - 1; ++i) {
                newArray[i] = records[i + 1];
            }

            records = newArray;
            recordCount = records.length;
            scrollThumbHeight = (height - 40) / recordCount;
            if (selectedIndex >= recordCount) {
                selectedIndex = recordCount - 1;
            }

            if (topIndex >= recordCount) {
                topIndex = recordCount - 1;
            }

            mainCanvas.busy = false;
            AppStore.saveMessages(records);
            mode = 0;
        } else {
            AppStore.clearStore();
            mainCanvas.closeScreen();
        }

    }

    /**
     * Clears active and drops both image references.
     */
    public final void release() {
        active = false;
        statusIcon = null;
        readIcon = null;
    }
}
