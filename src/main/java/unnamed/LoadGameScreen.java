/*
 * Shows a vertically centred list of saved player records over a background, lets the user move a
 * highlight with keys or taps, and leaves for screen 4 on confirm or screen 2 on back. onLoad
 * counts records whose kind is above zero into itemCount, loads the images and calls onLayout,
 * which centres the rows using itemCount and itemHeight. paint and onPointerPressed both depend on
 * the topY that layout computes. The static selectedIndex is reset to 0 on each load and can be
 * read by other classes after this screen is left.
 */
package unnamed;

import Core.ButtonBar;
import Core.Display;
import Core.Screen;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadGameScreen extends Screen {

    private Image bgImage = null;               // BgImage
    /**
     * Public static, so the chosen row outlives this screen; it is a row position, and paint reads
     * records by that same index.
     */
    public static int selectedIndex = 0;
    /**
     * Row pitch in pixels, shared by layout, painting and hit-testing, so changing it moves all
     * three together.
     */
    private int itemHeight = 40;
    private int itemCount = 0;      // Tổng số item
    /**
     * Y of the first row's top edge, written only by onLayout.
     */
    private int topY;                           // Tránh bị tràn màn hình

    private Image highlightImage;
    private Image lineImage;

    private Image backImage = null;

    public static boolean loaded;

    public LoadGameScreen (){

    }

    public final void onLoad() {

        // Counts only non-null entries with a positive kind; for example, records with kinds 1, 0,
        // 2 add 2 to itemCount.
        for (int i = 0; i < MainMenu.records.size( ); i++)
        {
            if ( MainMenu.records.elementAt( i ) != null && ( (PlayerRecord) MainMenu.records.elementAt( i ) ).kind > 0 )
                itemCount++;
        }
        // An IOException from any image leaves the later images null and skips the first reset,
        // but layout, the loaded flag and the second reset still run.
        try {
            bgImage = Image.createImage("/mainmenu.png");
            lineImage = Image.createImage("/bg_line_score.png");
            highlightImage = Image.createImage("/choose_loadgame.png");
            backImage = Image.createImage("/bt_back.png");

            selectedIndex = 0;
        }
        catch (IOException e) {
        }

        // Must come after counting so topY centres the real number of rows.
        onLayout();

        loaded = true;
        selectedIndex = 0;
    }

    public final void onUnload() {
        bgImage = null;
        lineImage = null;
        highlightImage = null;
        backImage = null;
    }

    public final void onEnter() {

        // Without touch the Back button goes in the bottom-right corner; with touch the buttons
        // are cleared first and Back is placed inside a 240x320 area centred on screen.
        if ( !Display.touchScreen )
        {
            // Back button
            ButtonBar.setButton( 3, Display.screenWidth - 70, Display.screenHeight - 30, 70, 30, 1 );
        }
        else{
            ButtonBar.clear();
            // Example: height 400 gives (400-320)/2+320-30 = 330, the bottom of the centred area;
            // at 320 or less it is 30 pixels above the screen bottom.
            int btYF = Display.screenHeight > 320 ? ( ( Display.screenHeight - 320 ) / 2 + 320 ) - 30 : Display.screenHeight - 30;

            // Example: width 320 gives (320-240)/2+240 = 280, so the button's x is 210.
            int startX = Display.screenWidth > 240 ? ( Display.screenWidth - 240 ) / 2 + 240 : Display.screenWidth;
            ButtonBar.setButton( 3, startX - 70, btYF, 70, 30, 1 );

        }
    }

    public final void onPointerPressed(int b_ID, int x, int y)
    {
        // The hit area is the background image's width centred horizontally and the span of all
        // rows vertically, so bgImage must already be loaded.
        if (x >= (Display.screenWidth - bgImage.getWidth()) >> 1 && x <=
                (Display.screenWidth + bgImage.getWidth()) >> 1
                && y >= topY && y <= topY + (itemCount * itemHeight))
        {
            // Example: topY 100, itemHeight 40, tap at y 185 gives index 2; a tap exactly on the
            // bottom edge gives itemCount, which the index < itemCount test rejects.
            int index = (y - topY) / itemHeight; // Tính chỉ số item
            // Tapping the row that is already highlighted acts as confirm via key 18; any other
            // row only moves the highlight.
            if (index == selectedIndex)
            {
                onKey(18);
            }
            else if (index < itemCount)
            {
                selectedIndex = index; // Cập nhật chỉ số đã chọn
            }
        }
    }

    public final void onLayout(){
        // Example: height 320 with 3 rows gives (320-120)/2 = 100; rows taller than the screen
        // make topY negative.
        topY = (Display.screenHeight - (itemCount * itemHeight)) / 2;
    }

    public final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
        // Vẽ ảnh nền ở giữa
        if(Display.screenHeight < 304)
            g.drawImage(bgImage, Display.screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);
        else g.drawImage(bgImage, Display.screenWidth >> 1, Display.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);

        // Each row draws the line strip 5 px right of centre, the label of the record at the same
        // index 11 px below the row top, and, on the selected row only, the highlight 40 px left
        // of centre.
        for (int i = 0; i < itemCount; i++) {
            g.drawImage(lineImage, Display.screenWidth / 2 + 5,
                    topY  + i * itemHeight + (itemHeight >> 1),
                    Graphics.HCENTER | Graphics.VCENTER);

            drawText(g, ((PlayerRecord) MainMenu.records.elementAt(i)).label, Display.screenWidth / 2,
                    topY + i * itemHeight + 11, 114692, 0);

            if(i == selectedIndex){
                // Vẽ highlight
                g.drawImage(highlightImage, (Display.screenWidth / 2) - 40,
                        topY + i * itemHeight + (itemHeight >> 1),
                        Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        // Display Buttons
        ButtonBar.drawButton( g, 3, backImage );
    }

    /**
     * Keys 17 and 20 return to screen 2, key 18 opens screen 4 while selectedIndex is not
     * negative, and keys 13 and 12 move the highlight down and up with wrap-around.
     */
    public final void onKey(int key) {
        switch (key) {
            case 17:
            case 20:
                Screen.changeScreen((short) 2);
                break;
            case 18:
                if (selectedIndex >= 0) {

                    Screen.changeScreen((short) 4); // Chuyển sang màn hình khác
                }
                break;
            case 13:
                // With 3 items, moving down from index 2 wraps to 0.
                selectedIndex++;
                if ( selectedIndex >= itemCount ) {
                    selectedIndex = 0;
                }
                break;
            case 12:
                // With 3 items, moving up from 0 wraps to 2; with no items it becomes -1.
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = itemCount - 1;
                }
                break;
        }
    }

    public final void onPointerReleased(int b_ID, int x, int y)
    {
        // Releasing button 3, the Back button set in onEnter, is routed through onKey as key 20.
        if ( b_ID == 3 )
            onKey( 20 );
    }
}
