package unnamed;

import javax.microedition.lcdui.Image;

public final class BlankImages {
    // Builds a translucent black image; the colour and alpha arguments are not used.
    public static Image createBlankImage(int width, int height, int color, int alpha) {
        int[] pixels;
        int i = 0;

        for(pixels = new int[width * height]; i < pixels.length; ++i) {
            pixels[i] = 2113929216;
        }

        return Image.createRGBImage(pixels, width, height, true);
    }

    public BlankImages() {
    }
}
