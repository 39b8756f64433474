/*
 * Shows a logo centred on black and, on the first tick after more than two seconds since onLoad
 * recorded the start time, switches to screen 1.
 */
package unnamed;

import Core.Display;
import Core.Screen;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen{

    private long startTime = 0;
    private Image logoImage = null;

    public final void onLoad() {

        try {
            logoImage = Image.createImage("/my_logo.png");
            startTime = System.currentTimeMillis();
        }catch (IOException e){}
    }

    public final void onTick() {

        // If the logo failed to load, startTime stays 0, so the first tick already exceeds the
        // limit and the switch happens at once.
        if( System.currentTimeMillis() - startTime > 2000 ){
            Screen.changeScreen((short) 1);
        }
    }

    public final void onUnload (){
        logoImage = null;
    }

    public final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
        g.drawImage(logoImage, Display.screenWidth >> 1, Display.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }
}
