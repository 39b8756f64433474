/*
 * Options screen with two fixed rows: row 0 toggles sound through the inherited sounds object, and
 * row 1 flips languageIndex between 0 and 1. paint shows each row's current value as an image
 * beside its label, taken from sounds.isEnabled() and languageIndex. onEnter places button 3,
 * which onPointerReleased turns into key 20, and keys 20 and 17 return to screen 2. Taps and keys
 * share onKey, so a tap on the selected row acts like key 18.
 */
package unnamed;

import Core.ButtonBar;
import Core.Display;
import Core.Screen;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsMenu extends Screen {
    private Image background = null;
    private Image barImage;
    private Image focusBarImage;
    private Image[] itemImages = null;

    private final String[] itemKeys = {"amthanh", "ngonngu"};
    private Image[] soundImages = null;
    private Image[] languageImages = null;

    private Image backButtonImage;
    private int selected = 0;
    private int itemHeight = 30;
    private int itemCount = 2;
    private int menuY = 0;
    /**
     * Static, so the choice lasts as long as the class stays loaded. Because it is private, only
     * paint in this class reads it.
     */
    private static int languageIndex;

    public final void onLoad() {
        try {
            this.background = Image.createImage("/mainmenu.png");
            barImage = Image.createImage("/mainmenu_bar.png");
            focusBarImage = Image.createImage("/mainmenu_bar_focus.png");
            backButtonImage = Image.createImage("/bt_back.png");

            soundImages = new Image[2];
            soundImages[0] = Image.createImage("/menu_amthanhtat.png");
            soundImages[1] = Image.createImage("/menu_amthanhbat.png");

            languageImages = new Image[2];
            languageImages[0] = Image.createImage("/vie1.png");
            languageImages[1] = Image.createImage("/eng1.png");

            this.itemImages = new Image[itemKeys.length];

            for (int i = 0; i < this.itemImages.length; i++) {
                this.itemImages[i] = Image.createImage(new StringBuffer().append("/menu_").append(itemKeys[i]).append(".png").toString());
            }

            selected = 0;
            this.onLayout();
        } catch (IOException ioe) {
        }

    }

    /**
     * Relies on onLoad having filled both two-element arrays, because one loop clears soundImages
     * and languageImages with the same index.
     */
    public final void onUnload() {
        this.background = null;

        for (int i = 0; i < soundImages.length; i++) {
            soundImages[i] = null;
            languageImages[i] = null;
        }

        languageImages = null;
        soundImages = null;

        for (int i = 0; i < itemImages.length; i++) {
            if (itemImages[i] != null) {
                itemImages[i] = null;
            }
        }

        itemImages = null;

        barImage = null;
        focusBarImage = null;
    }

    public final void onPointerPressed(int buttonId, final int x, final int y) {
        // The shift applies after the subtraction and the addition, so the accepted span is the
        // background's width centred on screen. Width 240 with a 200-pixel background gives x from
        // 20 to 220. No scroll offset applies here.
        if (x >= Display.screenWidth - this.background.getWidth() >> 1 && x <= Display.screenWidth + this.background.getWidth() >> 1 && y >= menuY && y <= menuY + itemCount * itemHeight) {
            int tappedIndex;

            if ((tappedIndex = (y - menuY) / itemHeight) == selected) {
                onKey(18);
                return;
            }

            if (tappedIndex < itemCount) {
                selected = tappedIndex;
            }

            return;
        }
    }

    public final void onLayout() {
        // Starts at the top of a vertically centred background, adds half its spare height, then
        // moves 10 lower. Screen 320, background 300 and two 30-pixel rows give 10 + 120 + 10 =
        // 140.
        menuY = (Display.screenHeight - background.getHeight()) / 2 + (background.getHeight() - itemCount * itemHeight) / 2;
        menuY += 10;
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);

        if (Display.screenHeight < 304) {
            g.drawImage(this.background, Display.screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);
        } else {
            g.drawImage(this.background, Display.screenWidth >> 1, Display.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }

        for (int i = 0; i < itemCount; i++) {
            if (selected == i) {
                g.drawImage(focusBarImage, Display.screenWidth >> 1, menuY + i * itemHeight + (itemHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.drawImage(barImage, Display.screenWidth >> 1, menuY + i * itemHeight + (itemHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
            }

            // The label sits 7 pixels left of centre. The value images are left-anchored 45 pixels
            // (sound) or 37 pixels (language) right of centre.
            g.drawImage(itemImages[i], Display.screenWidth / 2 - 7, menuY + i * itemHeight + (itemHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);

            if (i == 0) {
                if (this.sounds.isEnabled()) {
                    g.drawImage(soundImages[1], Display.screenWidth / 2 + 45, menuY + i * itemHeight + (itemHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
                } else {
                    g.drawImage(soundImages[0], Display.screenWidth / 2 + 45, menuY + i * itemHeight + (itemHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
                }
            } else if (i == 1) {
                if (languageIndex == 1) {
                    g.drawImage(languageImages[1], Display.screenWidth / 2 + 37, menuY + i * itemHeight + (itemHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
                } else {
                    g.drawImage(languageImages[0], Display.screenWidth / 2 + 37, menuY + i * itemHeight + (itemHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
                }
            }
        }

        ButtonBar.drawButton(g, 3, backButtonImage);
    }

    /**
     * Without touch, button 3 is a 70 by 30 box in the lower right corner. With touch, the bar is
     * cleared first and the box goes to the lower right of a 240 by 320 area centred on larger
     * screens. Width 320 gives x = (80 / 2 + 240) - 70 = 210, and height 400 gives y = 40 + 320 -
     * 30 = 330.
     */
    public final void onEnter() {
        if (!Display.touchScreen) {
            ButtonBar.setButton(3, Display.screenWidth - 70, Display.screenHeight - 30, 70, 30, 1);
        } else {
            ButtonBar.clear();
            int x = Display.screenWidth;

            if (Display.screenWidth > 240) {
                x = (Display.screenWidth - 240) / 2 + 240;
            }

            x -= 70;

            int y = Display.screenHeight;

            if (Display.screenHeight > 320) {
                y = (Display.screenHeight - 320) / 2 + 320 - 30;
            } else {
                y -= 30;
            }

            ButtonBar.setButton(3, x, y, 70, 30, 1);
        }

    }

    public final void onPointerReleased(int buttonId, final int x, final int y) {
        if (buttonId == 3) {
            onKey(20);
        }

    }

    public final void onKey(final int key) {
        switch (key) {
            default:
                return;

            case 20:
            case 17:
                Screen.changeScreen((short) 2);
                return;

            case 12:
                // Movement wraps: going below 0 jumps to the last row, and going past the last row
                // returns to 0.
                selected--;

                if (selected < 0) {
                    selected = itemCount - 1;
                    return;
                }

                return;

            case 13:
                selected++;

                if (selected >= itemCount) {
                    selected = 0;
                    return;
                }

                return;

            case 18:
                if (selected >= 0) {
                    switch (selected) {
                        case 0:
                            // Toggles the sound setting, then calls playSound(0, -1), the same
                            // call MainMenu makes on load.
                            this.sounds.toggleEnabled(false);
                            this.sounds.playSound(0, -1);
                            return;

                        case 1:
                            // Cycles 0, 1, 0; within this class, only the flag image drawn for the
                            // row changes.
                            languageIndex++;

                            if (languageIndex > 1) {
                                languageIndex = 0;
                            }

                            return;
                    }
                }

                return;
        }
    }
}
