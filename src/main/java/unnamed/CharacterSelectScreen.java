/*
 * Runs a character-selection screen that shows a character picture, a row of four choice
 * thumbnails under it, a focus marker on the chosen thumbnail, and two buttons along the bottom.
 * onLoad reads every image and calls onLayout, which sets characterY; paint and onPointerPressed
 * both use characterY to place the thumbnail row. A tap on that row sets the shared static
 * selectedIndex directly. Button releases become key codes for onKey, which either steps
 * selectedIndex with wrap-around or switches to another screen.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CharacterSelectScreen extends Core.Screen {
    private Image backgroundImage = null;

    private Image focusImage = null;

    private Image menuButtonImage;

    private Image playButtonImage;

    private Image characterImage;

    private final String[] choiceNames = new String[]{"choose_1",
            "choose_2",
            "choose_3",
            "choose_4"};

    /**
     * Parallel to choiceNames: slot i holds the image read from "/" + choiceNames[i] + ".png", so
     * both arrays keep the same length of four.
     */
    private Image[] choiceImages = new Image[this.choiceNames.length];

    /**
     * Static, so the choice outlives this screen object and other code can read it; onKey wraps it
     * and onPointerPressed bounds-checks it, which keeps it within 0..3.
     */
    public static int selectedIndex = 0;

    /**
     * Top edge of the character picture; onLayout replaces the default 130 when the screen loads.
     */
    private int characterY = 130;

    private Random random;

    @Override
    public final void onLoad() {
        this.random = new Random();
        this.random.setSeed(System.currentTimeMillis());

        try {
            this.backgroundImage = Image.createImage("/choose_bg.png");
            this.characterImage = Image.createImage("/choose_chonnhanvat_1.png");
            this.focusImage = Image.createImage("/choose_focus.png");

            // onLayout needs only the screen height, so calling it here sets characterY before any
            // paint or tap uses it.
            this.onLayout();

            for (int i = 0; i < this.choiceNames.length; i++) {
                if (this.choiceNames[i] != null) {
                    this.choiceImages[i] = Image.createImage(new StringBuffer().append("/").append(this.choiceNames[i]).append(".png").toString());
                }
            }

            sounds.playSound(0, -1);

            this.menuButtonImage = Image.createImage("/choose_bt_vemenu.png");
            this.playButtonImage = Image.createImage("/choose_bt_choi.png");
        } catch (IOException e) {
        }
    }

    @Override
    public final void onUnload() {
        this.backgroundImage = null;
        this.menuButtonImage = null;
        this.playButtonImage = null;
        this.focusImage = null;

        for (int i = 0; i < this.choiceImages.length; i++) {
            this.choiceImages[i] = null;
        }

        this.choiceImages = null;
    }

    @Override
    public final void onLayout() {
        // Centres a 76-pixel band vertically but never above y=100; a 320-high screen gives
        // (320-76)/2 = 122, while a 240-high one gives 82, which is raised to 100.
        this.characterY = (Core.Display.screenHeight - 76) / 2;
        if (this.characterY < 100) {
            this.characterY = 100;
        }
    }

    @Override
    public final void onEnter() {
        // Both branches place the same two 70x40 buttons inside a 240x320 area centred on larger
        // screens; only the touch branch clears ButtonBar first.
        if (!Core.Display.touchScreen) {
            int offsetX = 0;
            int offsetY = 0;

            if (Core.Display.screenWidth > 240) {
                offsetX = (Core.Display.screenWidth - 240) / 2;
            }

            if (Core.Display.screenHeight > 320) {
                offsetY += (Core.Display.screenHeight - 320) / 2;
            }

            // On screens up to 320 high the buttons sit 40 pixels above the bottom; on a 400-high
            // screen offsetY is first 40, then 40+320-40 = 320.
            offsetY = Core.Display.screenHeight <= 320 ? Core.Display.screenHeight - 40 : offsetY + 320 - 40;

            Core.ButtonBar.setButton(1, offsetX, offsetY, 70, 40, 0);
            // Button 0's right edge meets the centred area's right edge, or the screen's edge when
            // the screen is narrower; width 360 gives offsetX 60 and x = 60+240-70 = 230.
            Core.ButtonBar.setButton(0, (Core.Display.screenWidth > 240 ? offsetX + 240 : Core.Display.screenWidth) - 70, offsetY, 70, 40, 1);
        } else {
            Core.ButtonBar.clear();

            int offsetX = 0;
            int offsetY = 0;

            if (Core.Display.screenWidth > 240) {
                offsetX = (Core.Display.screenWidth - 240) / 2;
            }

            if (Core.Display.screenHeight > 320) {
                offsetY += (Core.Display.screenHeight - 320) / 2;
            }

            offsetY = Core.Display.screenHeight <= 320 ? Core.Display.screenHeight - 40 : offsetY + 320 - 40;

            Core.ButtonBar.setButton(1, offsetX, offsetY, 70, 40, 0);
            Core.ButtonBar.setButton(0, (Core.Display.screenWidth > 240 ? offsetX + 240 : Core.Display.screenWidth) - 70, offsetY, 70, 40, 1);
        }
    }

    @Override
    public final void onPointerPressed(int pointer, int x, int y) {
        // The hit box spans the thumbnail row, from 10 pixels below the character picture to that
        // point plus the first thumbnail's height, and 140 pixels wide starting 65 left of centre.
        int characterBottomY = this.characterY + this.characterImage.getHeight() + 10;
        int characterTopY = this.characterY + this.characterImage.getHeight() + 10 + this.choiceImages[0].getHeight();
        int leftBound = Core.Display.screenWidth / 2 - 70 + 5;
        int rightBound = Core.Display.screenWidth / 2 + 70 + 5;

        // A tap on the thumbnail row selects the choice under it.
        if (y >= characterBottomY && y <= characterTopY && x >= leftBound && x <= rightBound) {
            int adjustedX = x - leftBound;
            // Each 35-pixel slot maps to one index; at width 240 leftBound is 55, so x=130 gives
            // 75/35 = 2, and x at rightBound gives 140/35 = 4, which the check below rejects.
            int index = adjustedX / 35;

            if (index >= 0 && index < 4) {
                selectedIndex = index;
            }
        }
    }

    @Override
    public final void onPointerReleased(int button, int x, int y) {
        // Button 0 acts as key 20 and button 1 as key 19, so taps and keys share one path.
        if (button == 0) {
            this.onKey(20);
        } else if (button == 1) {
            this.onKey(19);
        }
    }

    @Override
    public final void onKey(int key) {
        // Keys 14 and 15 step selectedIndex back or forward with wrap-around (from 0, key 14 gives
        // 3); key 19 switches to screen 2 and key 20 to screen 5.
        switch (key) {
            case 14:
                --selectedIndex;
                if (selectedIndex < 0) {
                    selectedIndex = this.choiceNames.length - 1;
                }
                break;
            case 15:
                ++selectedIndex;
                if (selectedIndex >= this.choiceNames.length) {
                    selectedIndex = 0;
                }
                break;
            case 19:
                changeScreen((short) 2);
                break;
            case 20:
                changeScreen((short) 5);
        }
    }

    @Override
    public final void onTick() {
    }

    @Override
    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Core.Display.screenWidth, Core.Display.screenHeight);
        // On screens under 304 high, the background is drawn from the top, then its bottom 102
        // rows are drawn again anchored to the screen's bottom (anchor 33 is HCENTER|BOTTOM);
        // taller screens get it centred.
        if (Core.Display.screenHeight < 304) {
            graphics.drawImage(this.backgroundImage, Core.Display.screenWidth >> 1, 0, 17);
            graphics.drawRegion(this.backgroundImage,
                    0, this.backgroundImage.getHeight() - 102,
                    this.backgroundImage.getWidth(), 102,
                    0, Core.Display.screenWidth >> 1, Core.Display.screenHeight, 33);
        } else {
            graphics.drawImage(this.backgroundImage, Core.Display.screenWidth >> 1, Core.Display.screenHeight >> 1, 3);
        }

        int thumbnailSpacing = 35;
        int itemY;
        int i;

        // Short screens clip drawing to the band from characterY down to 50 pixels above the
        // bottom; apart from the clip, both branches draw the same way.
        if (Core.Display.screenHeight < 230) {
            graphics.setClip(0, this.characterY, Core.Display.screenWidth, Core.Display.screenHeight - 50 - this.characterY);

            int characterCenterY = this.characterY;
            graphics.drawImage(this.characterImage, Core.Display.screenWidth >> 1, characterCenterY, 17);

            itemY = characterCenterY + (this.characterImage.getHeight() + 10);

            for (i = 0; i < this.choiceImages.length; i++) {
                // Thumbnail i's left edge (anchor 20 is TOP|LEFT) is centre + (i-2)*35 + 5; at
                // width 240 that is 55 for i=0 and 160 for i=3, matching the slots that
                // onPointerPressed tests.
                int thumbCenterX = Core.Display.screenWidth / 2 - (2 - i) * thumbnailSpacing + 5;
                graphics.drawImage(this.choiceImages[i], thumbCenterX, itemY, 20);
            }

            // The focus marker sits 7 pixels left of and 7 pixels above the selected thumbnail.
            int selectorX = Core.Display.screenWidth / 2 - (2 - selectedIndex) * thumbnailSpacing - 2;
            graphics.drawImage(this.focusImage, selectorX, itemY - 7, 20);
        } else {
            int characterCenterY = this.characterY;
            graphics.drawImage(this.characterImage, Core.Display.screenWidth >> 1, characterCenterY, 17);

            itemY = characterCenterY + (this.characterImage.getHeight() + 10);

            for (i = 0; i < this.choiceImages.length; i++) {
                int thumbCenterX = Core.Display.screenWidth / 2 - (2 - i) * thumbnailSpacing + 5;
                graphics.drawImage(this.choiceImages[i], thumbCenterX, itemY, 20);
            }

            int selectorX = Core.Display.screenWidth / 2 - (2 - selectedIndex) * thumbnailSpacing - 2;
            graphics.drawImage(this.focusImage, selectorX, itemY - 7, 20);
        }

        // Resets the clip to the full screen so the buttons are drawn even after the short-screen
        // clip.
        graphics.setClip(0, 0, Core.Display.screenWidth, Core.Display.screenHeight);
        Core.ButtonBar.drawButton(graphics, 1, this.menuButtonImage);
        Core.ButtonBar.drawButton(graphics, 0, this.playButtonImage);
    }
}
