/*
 * Asks whether to turn sound on. The screen paints the splash image dimmed by a translucent
 * overlay, the question text, and check and cancel buttons. onLoad reads the images and builds the
 * overlay at the splash's size, and onEnter positions the two buttons. Button releases become key
 * codes, and onKey enables or disables sound before going to screen 0 in either case.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoundPromptScreen extends Core.Screen {
    private Image checkImage = null;

    private Image cancelImage = null;

    private Image splashImage = null;

    private Image fadeImage;

    @Override
    public final void onLoad() {
        try {
            this.cancelImage = Image.createImage("/bt_cancel.png");
            this.checkImage = Image.createImage("/bt_check.png");
            this.splashImage = Image.createImage("/splash_screen.png");

            byte alpha = 126;
            BlankImages blankImages = new BlankImages();
            // The overlay matches the splash's width and height, so drawing both centred in paint
            // covers the splash exactly.
            Image fadeImg = blankImages.createBlankImage(this.splashImage.getWidth(), this.splashImage.getHeight(), 0, alpha);

            this.fadeImage = fadeImg;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onUnload() {
        this.checkImage = null;
        this.cancelImage = null;
        this.splashImage = null;
        this.fadeImage = null;
    }

    @Override
    public final void onEnter() {
        // Non-touch screens pin 70x30 buttons to the bottom corners of the full screen; touch
        // screens clear ButtonBar and keep the buttons in a centred 240x320 area, so 480x800 gives
        // offsetX 120, y = 240+320-30 = 530, and the right button at x = 290.
        if (!Core.Display.touchScreen) {
            Core.ButtonBar.setButton(1, 0, Core.Display.screenHeight - 30, 70, 30, 0);
            Core.ButtonBar.setButton(0, Core.Display.screenWidth - 70, Core.Display.screenHeight - 30, 70, 30, 1);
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

            offsetY = Core.Display.screenHeight <= 320 ? Core.Display.screenHeight - 30 : offsetY + 320 - 30;

            Core.ButtonBar.setButton(1, offsetX, offsetY, 70, 30, 0);
            Core.ButtonBar.setButton(0, (Core.Display.screenWidth > 240 ? offsetX + 240 : Core.Display.screenWidth) - 70, offsetY, 70, 30, 1);
        }
    }

    @Override
    public final void onPointerReleased(int button, int x, int y) {
        // Button 0 acts as key 20 (sound off) and button 1 as key 19 (sound on); paint puts the
        // check image on button 1 and the cancel image on button 0.
        if (button == 0) {
            this.onKey(20);
        } else if (button == 1) {
            this.onKey(19);
        }
    }

    @Override
    public final void onKey(int key) {
        // Both keys lead to screen 0; only the sound setting differs.
        switch (key) {
            case 19:
                sounds.setEnabled(true);
                changeScreen((short) 0);
                break;
            case 20:
                sounds.setEnabled(false);
                changeScreen((short) 0);
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Core.Display.screenWidth, Core.Display.screenHeight);
        graphics.drawImage(this.splashImage, Core.Display.screenWidth >> 1, Core.Display.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawImage(this.fadeImage, Core.Display.screenWidth >> 1, Core.Display.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        // The question is drawn at the screen centre, over both the splash and the overlay, so the
        // overlay dims the image behind the text.
        drawText(graphics, "Bạn muốn bật âm thanh?", Core.Display.screenWidth >> 1, Core.Display.screenHeight >> 1, 2, 0xFFCCFF);
        Core.ButtonBar.drawButton(graphics, 1, this.checkImage);
        Core.ButtonBar.drawButton(graphics, 0, this.cancelImage);
    }
}
