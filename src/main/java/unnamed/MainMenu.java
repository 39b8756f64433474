/*
 * Main menu screen. onLoad reads save data to decide whether the first entry (itemKeys[0]) and the
 * third entry (itemKeys[2]) are shown, then onLayout sizes the visible window from itemCount.
 * onTick first slides the rows in from both screen edges, ten pixels per tick, and afterwards
 * eases scrollOffset toward the selected row; paint and onPointerPressed both use that offset.
 * selected is a position among the shown rows, not an index into itemKeys, so onKey converts it
 * back using hideFirstItem and hideThirdItem.
 */
package unnamed;

import Core.DataStream;
import Core.Display;
import Core.GMain;
import Core.KeyState;
import Core.Screen;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends Screen {
    private Image background = null;
    private Image barImage;
    private Image focusBarImage;

    /**
     * Each key also names the image /menu_<key>.png loaded in onLoad. The order fixes both the
     * paint order and the action mapping in onKey.
     */
    private final String[] itemKeys = {"choitiep", "choimoi", "choilai", "tuychon", "diemcao", "gamekhac", "gioithieu", "thoat"};

    private Image[] itemImages = new Image[itemKeys.length];
    /**
     * Static, so the highlighted row survives leaving and re-entering the menu.
     */
    private static int selected = 0;
    private int itemHeight = 30;
    private int itemCount = 0;
    private int menuY = 130;

    /**
     * Flags that are 0 or 1. Each hidden entry lowers itemCount by one and shifts the later
     * positions in onKey down by one.
     */
    private int hideFirstItem = 0;
    private int hideThirdItem = 0;

    /**
     * Horizontal slide position of the rows. onTick grows it up to half the screen width, where
     * the rows sit centred.
     */
    private int menuOffsetX;

    private int visibleCount;
    private int scrollOffset = 0;
    private int scrollTarget = 0;

    private int scrollMax;
    private int scrollVelocity;
    /**
     * Carries the leftover fraction, in sixteenths, from one tick to the next so that slow
     * scrolling does not stall.
     */
    private int scrollRemainder;
    /**
     * Shared list of up to three PlayerRecord entries, filled by loadRecords and created once in
     * onLoad.
     */
    public static Vector records;

    public final void onLoad() {
        if (records == null) {
            records = new Vector(3);
        }

        menuOffsetX = 0;

        // An IOException from any image stops the rest of onLoad silently. Later images,
        // itemCount, the layout and the sound may then be left unset.
        try {
            this.background = Image.createImage("/mainmenu.png");
            barImage = Image.createImage("/mainmenu_bar.png");
            focusBarImage = Image.createImage("/mainmenu_bar_focus.png");

            new SaveManager();
            DataStream stream = Display.instance.dataStream;
            boolean hasContinue = false;

            // A readable byte other than -1, 4 or 3 under header 98 shows the first entry and sets
            // PauseMenuScreen.active. If the stream cannot be opened, that entry is hidden.
            if (stream.open(false)) {
                stream.writeHeader(98, (byte) 4);
                byte result = stream.readByte();
                hasContinue = (result != -1 && result != 4 && result != 3);
            }

            if (!hasContinue) {
                this.hideFirstItem = 1;
            } else {
                PauseMenuScreen.active = true;
            }

            if (!loadRecords()) {
                this.hideThirdItem = 1;
            }

            // With both flags set, itemCount is 8 - 1 - 1 = 6. It must be computed before
            // onLayout, which depends on it.
            this.itemCount = itemKeys.length - this.hideFirstItem - this.hideThirdItem;

            this.onLayout();

            for (int i = 0; i < itemKeys.length; i++) {
                if (itemKeys[i] != null) {
                    this.itemImages[i] = Image.createImage(new StringBuffer().append("/menu_").append(itemKeys[i]).append(".png").toString());
                }
            }

            this.sounds.playSound(0, -1);
        } catch (IOException ioe) {
        }

    }

    /**
     * Reads three slots under header 1017, each a kind byte, a level byte and a string. Negative
     * bytes and a null string leave the PlayerRecord defaults, and only slots with kind above 0
     * are kept. records must already be non-null, which onLoad ensures. If the stream does not
     * open, records keeps its earlier contents and the result is judged on those.
     */
    private static boolean loadRecords() {
        new SaveManager();
        DataStream stream = Display.instance.dataStream;

        if (stream.open(false)) {
            stream.writeHeader(1017, (byte) 4);
            records.removeAllElements();

            for (int i = 0; i < 3; i++) {
                byte kind = stream.readByte();
                PlayerRecord record = new PlayerRecord();

                if (kind >= 0) {
                    record.kind = kind;
                }

                byte level = stream.readByte();

                if (level >= 0) {
                    record.level = level;
                }

                String name = stream.readString();

                if (name != null) {
                    record.label = name;
                }

                if (record.kind > 0) {
                    records.addElement(record);
                }
            }
        }

        // Returns true as soon as any stored record has kind above 0.
        for (int j = 0; j < records.size(); j++) {
            PlayerRecord record = (PlayerRecord) records.elementAt(j);

            if (record != null && record.kind > 0) {
                return true;
            }
        }

        return false;
    }

    public final void onUnload() {
        this.background = null;

        for (int i = 0; i < itemImages.length; i++) {
            itemImages[i] = null;
        }

        itemImages = null;
        barImage = null;
        focusBarImage = null;
    }

    /**
     * Centres the rows vertically, using 320 as the layout height on taller screens, but never
     * starts them above y 80. Height 240 with 8 rows: menuY (240 - 240) / 2 = 0 is raised to 80,
     * visibleCount = 160 / 30 = 5 and scrollMax = 240 - 150 = 90. Height 400 with 8 rows: menuY =
     * 80 + 40 = 120, visibleCount = 9, and scrollMax = -30 is clamped to 0.
     */
    public final void onLayout() {
        if (Display.screenHeight > 320) {
            menuY = (320 - itemCount * itemHeight) / 2;
            visibleCount = itemCount;

            if (menuY < 80) {
                menuY = 80 + (Display.screenHeight - 320) / 2;
                visibleCount = (Display.screenHeight - menuY) / itemHeight;
            }
        } else {
            menuY = (Display.screenHeight - itemCount * itemHeight) / 2;
            visibleCount = itemCount;

            if (menuY < 80) {
                menuY = 80;
                visibleCount = (Display.screenHeight - menuY) / itemHeight;
            }
        }

        scrollMax = itemCount * itemHeight - visibleCount * itemHeight;

        if (scrollMax < 0) {
            scrollMax = 0;
        }

        scrollTarget = 0;
        scrollOffset = 0;

        // Keeps a finished slide-in centred if the screen width shrinks.
        if (menuOffsetX > Display.screenWidth / 2) {
            menuOffsetX = Display.screenWidth / 2;
        }

    }

    public final void onPointerPressed(int buttonId, final int x, final int y) {
        if (x >= offsetX + 24 && x <= offsetX + 150 && y >= menuY && y <= menuY + visibleCount * itemHeight) {
            int tappedIndex;

            // Finds the row under the finger, counting scrolled rows: menuY 80, scrollOffset 30
            // and y 145 give (145 - 80 + 30) / 30 = 3. Tapping the row that is already selected
            // activates it, like key 18.
            if ((tappedIndex = (y - menuY + scrollOffset) / itemHeight) == selected) {
                onKey(18);
                return;
            }

            if (tappedIndex < itemCount) {
                selected = tappedIndex;
            }

            return;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);

        // In the MIDP Graphics constants, anchor 17 is HCENTER | TOP and anchor 3 is HCENTER |
        // VCENTER.
        if (Display.screenHeight < 304) {
            g.drawImage(background, Display.screenWidth >> 1, 0, 17);
        } else {
            g.drawImage(background, Display.screenWidth >> 1, Display.screenHeight >> 1, 3);
        }

        // Limits drawing to the background's width and the visible rows, so rows scrolled out of
        // view are cut off.
        g.setClip(Display.screenWidth / 2 - (background.getWidth() / 2), menuY, background.getWidth(), visibleCount * itemHeight);

        // yPos is the vertical centre of the next shown row, moved up by the scroll amount.
        int yPos = menuY + (itemHeight >> 1) + 1 * -scrollOffset;
        int renderIndex = 0;

        // Rows alternate sliding in from the left and the right edge
        for (int i = 0; i < itemImages.length; i++) {
            // renderIndex counts only the shown rows, and that is what selected is compared with.
            // Hidden entries advance neither yPos nor renderIndex, so the following entry takes
            // their row and is drawn over their bar.
            if (renderIndex % 2 == 0) {
                if (selected == renderIndex) {
                    g.drawImage(focusBarImage, menuOffsetX, yPos, 3);
                } else {
                    g.drawImage(barImage, menuOffsetX, yPos, 3);
                }

                if (i == 0) {
                    if (this.hideFirstItem == 0) {
                        g.drawImage(itemImages[i], menuOffsetX, yPos, 3);
                        yPos += itemHeight;
                        renderIndex++;
                    }
                } else if (i == 2) {
                    if (this.hideThirdItem == 0) {
                        g.drawImage(itemImages[i], menuOffsetX, yPos, 3);
                        yPos += itemHeight;
                        renderIndex++;
                    }
                } else {
                    g.drawImage(itemImages[i], menuOffsetX, yPos, 3);
                    yPos += itemHeight;
                    renderIndex++;
                }
            } else {
                if (selected == renderIndex) {
                    g.drawImage(focusBarImage, Display.screenWidth - menuOffsetX, yPos, 3);
                } else {
                    g.drawImage(barImage, Display.screenWidth - menuOffsetX, yPos, 3);
                }

                if ((i != 0 || this.hideFirstItem == 0) && (i != 2 || this.hideThirdItem == 0)) {
                    g.drawImage(itemImages[i], Display.screenWidth - menuOffsetX, yPos, 3);
                    yPos += itemHeight;
                    renderIndex++;
                }
            }
        }

    }

    public final void onTick() {
        if (menuOffsetX < Display.screenWidth / 2) {
            menuOffsetX = menuOffsetX + 10;
        } else {
            // Aims to put the selected row at mid-screen; the clamp on scrollOffset below keeps
            // the result in range.
            scrollTarget = menuY + itemHeight * selected - Display.screenHeight / 2;

            // Eased scrolling in 1/16 steps towards the selected row
            if (scrollMax > 0 && scrollOffset != scrollTarget) {
                // Each step covers about a quarter of the remaining gap. With target 90 and offset
                // 0, velocity is 360, the offset moves to 22 and the remainder is 8. On the next
                // tick, 8 + 272 = 280 moves the offset to 39 and again leaves 8.
                scrollVelocity = scrollTarget - scrollOffset << 2;
                scrollRemainder += scrollVelocity;
                scrollOffset += scrollRemainder >> 4;
                scrollRemainder &= 15;

                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }

                if (scrollOffset > scrollMax) {
                    scrollOffset = scrollMax;
                }
            }

        }
    }

    public final void onKey(final int key) {
        switch (key) {
            default:
                return;

            // Key 12 decrements selected, wrapping from 0 to the last row; key 13 increments it,
            // wrapping from the last row back to 0.
            case 12:
                if (selected > 0) {
                    selected--;
                } else {
                    selected = itemCount - 1;
                }

                return;

            case 13:
                if (selected < itemCount - 1) {
                    selected++;
                } else {
                    selected = 0;
                }

                return;

            case 18:
                if (selected >= 0) {
                    // Maps the shown position back to an entry. With nothing hidden, positions 0
                    // to 6 go to screens 4, 18, 16, 7, 8, 9 and 10, and position 7 calls
                    // destroyApp. With both entries hidden, positions 0 to 4 go to screens 18, 7,
                    // 8, 9 and 10, and position 5 calls destroyApp.
                    if (selected == 0 && this.hideFirstItem == 0) {
                        changeScreen((short) 4);
                    } else if (selected == 0 + (1 - this.hideFirstItem)) {
                        PauseMenuScreen.active = false;
                        LoadGameScreen.loaded = false;
                        changeScreen((short) 18);
                    } else if (selected == 0 + (1 - this.hideFirstItem) + (1 - this.hideThirdItem)) {
                        PauseMenuScreen.active = false;
                        changeScreen((short) 16);
                    } else if (selected == 1 + (1 - this.hideFirstItem) + (1 - this.hideThirdItem)) {
                        changeScreen((short) 7);
                    } else if (selected == 2 + (1 - this.hideFirstItem) + (1 - this.hideThirdItem)) {
                        changeScreen((short) 8);
                    } else if (selected == 3 + (1 - this.hideFirstItem) + (1 - this.hideThirdItem)) {
                        // Sounds are stopped before changing to screen 9.
                        this.sounds.stopAll();
                        changeScreen((short) 9);
                    } else if (selected == 4 + (1 - this.hideFirstItem) + (1 - this.hideThirdItem)) {
                        changeScreen((short) 10);
                    } else if (selected == 5 + (1 - this.hideFirstItem) + (1 - this.hideThirdItem)) {
                        GMain.instance.destroyApp(true);
                    }

                    KeyState.clear();
                }

                return;
        }
    }

    /**
     * Builds "now,startTime,score,level|key|score" from the current time in milliseconds and
     * BombGame state; key "k" with score 500 ends in ",500,level|k|500". The bytes are encrypted
     * with a TeaCipher keyed from a fixed string, and the ciphertext is returned wrapped in a
     * String using the platform default charset.
     */
    public static String buildPayload(String key, int score) {
        String timeStr = new StringBuffer().append(System.currentTimeMillis()).append(",").append(BombGame.startTime).append(",").append(score).append(",").append(BombGame.level).toString();
        String payload = new StringBuffer().append(timeStr).append("|").append(key).append("|").append(score).toString();
        TeaCipher cipher = new TeaCipher("CIPHER_KEY_HERE!".getBytes());
        byte[] encrypted = cipher.encrypt(payload.getBytes());
        String result = new String(encrypted);
        return result;
    }
}
