/*
 * Splash screen that draws splash_screen.png centred and overlays a second image on its top edge
 * whenever frameCount is a multiple of 3. It switches to screen 2 once more than 3000 ms have
 * passed since onLoad.
 */
package unnamed;

import Core.Display;
import Core.Screen;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen2 extends Screen {
    private long startTime = 0L;
    private int frameCount = 0;
    private Image splashImage = null;
    private Image blinkImage = null;

    public final void onLoad() {
        try {
            this.splashImage = Image.createImage("/splash_screen.png");
            this.blinkImage = Image.createImage("/splash_screen_1.png");
            // If an image fails to load, startTime stays 0, so the first onTick already sees more
            // than 3000 ms and moves on.
            this.startTime = System.currentTimeMillis();
        } catch (IOException ioe) {
        }

    }

    public final void onUnload() {
        this.blinkImage = null;
        this.splashImage = null;
    }

    public final void onTick() {
        this.frameCount++;

        if (System.currentTimeMillis() - this.startTime > 3000L) {
            Screen.changeScreen((short) 2);
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
        g.drawImage(this.splashImage, Display.screenWidth >> 1, Display.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);

        if (this.frameCount % 3 == 0) {
            // A top anchor at screen centre minus half the splash height lines the overlay up with
            // the top of the splash image.
            g.drawImage(this.blinkImage, Display.screenWidth >> 1, Display.screenHeight / 2 - (this.splashImage.getHeight() / 2), Graphics.HCENTER | Graphics.TOP);
        }
    }
}
