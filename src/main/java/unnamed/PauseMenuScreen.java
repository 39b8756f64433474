/*
 * Drives a pause menu of five rows whose confirm actions resume the game screen held in
 * nextScreen, toggle sound, send the full state and go to screen 2, open name entry for a save, or
 * send the state and close the app. onLoad loads images, creates the virtual keyboard and input
 * field, stops all sounds and calls onLayout, which fixes topY, how many rows fit and the scroll
 * limit. While editingName is set, keys, pointer events and painting switch to a name-entry
 * overlay; confirming a non-empty name puts a PlayerRecord at the front of MainMenu.records, keeps
 * at most three, writes them all and lets SaveManager send the slot state. onTick eases the list
 * toward the selected row when not all rows fit.
 */
package unnamed;

import Core.ButtonBar;
import Core.DataStream;
import Core.Display;
import Core.GMain;
import Core.KeyState;
import Core.Screen;
import Core.VirtualKeyboard;
import Core.InputField;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PauseMenuScreen extends Screen
{
    private Image bgImage = null;               // Ảnh nền
    private Image barImage = null;              // Ảnh thanh không tập trung
    private Image barFocusImage = null;         // Ảnh thanh tập trung

    /**
     * Each name selects the image "/pause_<name>.png", and the order fixes which action index the
     * confirm key runs for each row.
     */
    private final String[] itemNames =
            {    "choitiep",        "amthanh",              "vemenu",            "luugame",            "thoatgame"
            };

    private Image[] itemImages = new Image[itemNames.length];
    /**
     * Index 0 is drawn when sound is off, index 1 when it is on.
     */
    private Image[] soundImages = null;

    /**
     * Stays in 0..itemCount-1 through the wrap-around in onKey, which fits a byte.
     */
    private byte selectedIndex = 0;
    private int itemHeight = 30;
    /**
     * Must equal itemNames.length, because paint indexes itemImages up to this count.
     */
    private int itemCount = 5;      // Tổng số item

    private int topY = 0;                       // Điểm bắt đầu hiển thị

    /**
     * Set true in onLoad and when returning to the main menu; nothing in this class clears it.
     */
    public static boolean active;

    /**
     * Pixel offset subtracted from row positions when painting short screens and added back when
     * mapping taps to rows.
     */
    private int scrollPos = 0;          // Vị trí cuộn.
    private int targetScrollPos = 0;

    /**
     * Distance the list can scroll so the last row reaches the bottom of the visible window; 0
     * when all rows fit.
     */
    private int maxScrollPos = 0;       // Giới hạn cuộn tối đa

    //Spring Physics
    private int scrollDelta;
    /**
     * Carries the leftover below 16 between ticks, because onTick keeps only its low four bits.
     */
    private int scrollVelocity;

    /**
     * Number of rows that fit; also sets the height of the list clip in paint.
     */
    private int visibleCount;

    /**
     * Set after a successful save and blocks opening name entry again until onLoad resets it.
     */
    private boolean saved;

    //Enter name UI
    private boolean editingName ;

    private Image saveImage = null;
    private Image cancelImage = null;
    private Image backImage = null;

    /**
     * Holds the typed save name, at most 8 characters as passed to its constructor.
     */
    private InputField nameField;

    /**
     * On-screen keyboard, painted and fed pointer events only on touch devices.
     */
    private VirtualKeyboard softKeys;

    public PauseMenuScreen()
    {

    }

    /**
     * Nạp ảnh và khởi tạo trạng thái màn hình
     */
    public final void onLoad()
    {
        // An IOException stops the remaining loads, so the keyboard and field may stay null;
        // onLayout creates them if so.
        try
        {
            // BgImage.
            bgImage = Image.createImage("/choose_bg.png");

            soundImages = new Image[2];
            soundImages[0] = Image.createImage("/menu_amthanhtat.png");
            soundImages[1] = Image.createImage("/menu_amthanhbat.png");

            barImage = Image.createImage("/pause_bar.png");
            barFocusImage = Image.createImage("/pause_bar_focus.png");

            // Reallocated here because onUnload sets the array to null.
            itemImages = new Image[itemNames.length];
            for (int i = 0; i < itemImages.length; i++)
            {
                itemImages[i] = Image.createImage("/pause_" + itemNames[i] + ".png");
            }

            cancelImage = Image.createImage("/bt_cancel.png");
            saveImage = Image.createImage("/bt_save.png");
            backImage = Image.createImage("/bt_back.png");

            softKeys = new VirtualKeyboard( );
            softKeys.show( -1, -1, true );

            nameField = new InputField( "", 8, 0 );
        }
        catch (IOException e)
        {
        }

        selectedIndex =0;
        saved = false;
        editingName = false;
        // Every sound is stopped on entering the menu; the resume action restarts sound 0.
        sounds.stopAll();
        active = true;
        onLayout();
    }

    public final void onUnload()
    {
        bgImage = null;

        for (int i = 0; i < soundImages.length; i++)
        {
            soundImages[i] = null;
        }
        soundImages = null;

        for (int i = 0; i < itemImages.length; i++)
        {
            if (itemImages[i] != null)
                itemImages[i] = null;
        }
        itemImages = null;

        barFocusImage = null;
        barImage = null;
    }

    public final void onEnter()
    {
        // Buttons are set up only in name-entry mode, so the save action sets editingName before
        // calling this again.
        if (editingName)
        {
            if ( !Display.touchScreen )
            {
                // Back button
                ButtonBar.setButton( 3, 0, Display.screenHeight - 30, 70, 30, 0 );

                // Save button
                ButtonBar.setButton( 5, Display.screenWidth / 2 - saveImage.getWidth( ) / 2, Display.screenHeight - 30, 70, 30, 0 );

                // Cancel button
                ButtonBar.setButton( 0, Display.screenWidth - 70, Display.screenHeight - 30, 70, 30, 1 );
            }
            else
            {
                ButtonBar.clear();

                int startX = Display.screenWidth > 240 ? ( Display.screenWidth - 240 ) / 2 : 0;
                // The touch fallback sits 25 pixels above the bottom, while the non-touch layout
                // uses 30.
                int btYF = Display.screenHeight > 320 ? ( ( Display.screenHeight - 320 ) / 2 + 320 ) - 30 : Display.screenHeight - 25;
                ButtonBar.setButton( 3, startX, btYF, 70, 30, 0 );

                startX = Display.screenWidth > 240 ? ( Display.screenWidth - 240 ) / 2 + 240 : Display.screenWidth;
                // In both modes Save is centred by its own image width rather than by the 70-pixel
                // button width.
                ButtonBar.setButton( 5, Display.screenWidth / 2 - saveImage.getWidth( ) / 2, btYF, 70, 30, 0 );
                ButtonBar.setButton( 0, startX - 70, btYF, 70, 30, 1 );
            }
        }
    }

    public final void paint(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);

        // Vẽ ảnh nền ở giữa
        if (Display.screenHeight < 304){
            g.drawImage(bgImage, Display.screenWidth >> 1, 0,
                    Graphics.HCENTER | Graphics.TOP);

            // Short screens draw the background twice: once anchored at the top and once its
            // bottom 102 pixels anchored at the screen bottom, so the lower edge shows even when
            // the image is taller than the screen.
            g.drawRegion(bgImage, 0, bgImage.getHeight( ) - 102, bgImage.getWidth( ), 102, Sprite.TRANS_NONE,
                    Display.screenWidth >> 1, Display.screenHeight, Graphics.BOTTOM | Graphics.HCENTER );
        }
        else
            g.drawImage(bgImage, Display.screenWidth >> 1, Display.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);

        // Confines rows to the background's width and visibleCount rows below topY; the clip stays
        // in effect until the overlay resets it.
        g.setClip( Display.screenWidth / 2 - (bgImage.getWidth() / 2), topY,
                bgImage.getWidth( ), visibleCount * itemHeight );

        // Only screens under 230 px tall shift rows by scrollPos; taller screens draw every row at
        // a fixed position.
        if (Display.screenHeight < 230){
            // Vẽ các thanh item
            for (int i = 0; i < itemCount; i++)
            {
                // Row centre is topY - scrollPos + i*itemHeight + 15; for example, topY 45,
                // scrollPos 30, i 2 gives 45-30+60+15 = 90.
                g.drawImage( selectedIndex == i ? barFocusImage : barImage, Display.screenWidth/2,
                        topY + (-1) * scrollPos + i * itemHeight + (itemHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
                // Vẽ text item
                g.drawImage(itemImages[i], Display.screenWidth >> 1,
                        topY + (-1) * scrollPos + i * itemHeight + (itemHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);

                // Check Vùng âm thanh
                if (i == 1)
                {
                    // The sound row also gets an on or off icon, left-anchored 39 px right of
                    // centre.
                    if (sounds.isEnabled())
                    {
                        g.drawImage(soundImages[1], Display.screenWidth / 2 + 39,
                                topY + (-1) * scrollPos + i * itemHeight + (itemHeight >> 1), Graphics.VCENTER
                                        | Graphics.LEFT);
                    }
                    else
                    {
                        g.drawImage(soundImages[0], Display.screenWidth / 2 + 39,
                                topY + (-1) * scrollPos + i * itemHeight + (itemHeight >> 1), Graphics.VCENTER
                                        | Graphics.LEFT);
                    }
                }
            }
        }else{
            // Vẽ các thanh item
            for (int i = 0; i < itemCount; i++)
            {
                g.drawImage( selectedIndex == i ? barFocusImage : barImage, Display.screenWidth >> 1,
                        topY + i * itemHeight + (itemHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
                // Vẽ text item
                g.drawImage(itemImages[i], Display.screenWidth/2,
                        topY  + i * itemHeight + (itemHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);

                // Check Vùng âm thanh
                if (i == 1)
                {
                    if (sounds.isEnabled())
                    {
                        g.drawImage(soundImages[1], Display.screenWidth / 2 + 39,
                                topY + i * itemHeight + (itemHeight >> 1), Graphics.VCENTER
                                        | Graphics.LEFT);
                    }
                    else
                    {
                        g.drawImage(soundImages[0], Display.screenWidth / 2 + 39,
                                topY  + i * itemHeight + (itemHeight >> 1), Graphics.VCENTER
                                        | Graphics.LEFT);
                    }
                }
            }
        }

        // The overlay resets the clip to the full screen first so the field, labels, keyboard and
        // buttons are not cut by the list clip.
        if( editingName )
        {
            // Enter name render

            g.setClip( 0, 0, Display.screenWidth, Display.screenHeight );
            nameField.paint( g);

            // The label is centred on nameField.x, 7 px above the field's vertical middle.
            drawTextSmall( g, "T\u00ean b\u1ea1n: ", nameField.x, nameField.y + nameField.height / 2 - 7, Graphics.HCENTER,
                    0xffeb66 );

            // The grey placeholder is drawn only while the field is empty.
            if ( nameField.getText( ).length( ) == 0 )
                drawText( g, "nh\u1eadp t\u00ean...", nameField.x + 8, nameField.y + nameField.height / 2 - 7, 0,
                        0x999999 );

            if ( Display.touchScreen )
                softKeys.paint( g );

            // Display Buttons
            ButtonBar.drawButton( g, 3, backImage );
            ButtonBar.drawButton( g, 5, saveImage );
            ButtonBar.drawButton( g, 0, cancelImage );
        }
    }

    public final void onPointerReleased(int b_ID, int x, int y)
    {
        // In name entry, button 0 sends key 16, button 5 sends 18 (save) and button 3 sends 19
        // (cancel); key 16 matches no case but still reaches nameField.keyPressed.
        if( editingName )
        {
            if ( b_ID == 0 )
                onKey( 16 );
            else if ( b_ID == 5 )
                onKey( 18 );
            else if ( b_ID == 3 )
                onKey( 19 );
        }
    }

    public final void onPointerPressed(int b_ID, int x, int y)
    {
        // While editing on touch devices, every press goes to the keyboard and the list ignores
        // it.
        if ( Display.touchScreen && editingName )
        {
            softKeys.handlePointer( x, y );
            return;
        }

        if (x >= (Display.screenWidth - bgImage.getWidth()) >> 1 && x <=
                (Display.screenWidth + bgImage.getWidth()) >> 1
                && y >= topY && y <= topY + (itemCount * itemHeight))
        {
            // Adds scrollPos so a tap maps to the scrolled row; for example, topY 45, scrollPos
            // 30, y 80 gives (80-45+30)/30 = 2.
            int index = (y - topY + scrollPos) / itemHeight; // Tính chỉ số item
            if (index == selectedIndex)
            {
                onKey(18);
            }
            else if (index < itemCount)
            {
                selectedIndex = (byte) index; // Cập nhật chỉ số đã chọn
            }
        }
    }

    /**
     * On touch while editing, releasing lets go of any held soft key and passes the point to the
     * field.
     */
    public final void onPointerUp(int x, int y)
    {
        if ( Display.touchScreen && editingName )
        {
            softKeys.release( );
            nameField.pointerPressed( x, y );
        }
    }

    public final void onKey(int key)
    {
        //Enter name keys
        if ( editingName )
        {
            // Handles 18 (save), 19 (cancel) and 20; afterwards every key, these included, is
            // passed to nameField, and the menu keys below are never reached while editing.
            switch (key)
            {
                case 18:
                    // Create a record
                    if ( nameField.getText( ).length( ) > 0 )
                    {
                        new SaveManager();
                        String newName = nameField.getText( ).trim( );

                        // Create a record and push at index 0
                        if( MainMenu.records != null && MainMenu.records.size( ) > 0 ) // Records already exist
                        {
                            // The new record's level is the size before insertion; for example,
                            // with 2 records it gets level 2.
                            if( MainMenu.records.size( ) < 3 ) // Still a free slot
                            {
                                for (int i =0; i < MainMenu.records.size( ); i++) {
                                    if ( ((PlayerRecord) MainMenu.records.elementAt(i)).kind > 0 )
                                        ((PlayerRecord) MainMenu.records.elementAt(i)).kind++;
                                }

                                PlayerRecord newRec = new PlayerRecord();
                                newRec.level = (byte) MainMenu.records.size( );
                                newRec.kind = 1;
                                newRec.label = newName;
                                MainMenu.records.insertElementAt( newRec, 0 );
                            }
                            else // No free slot: remove the last record and reuse it as the new one
                            {
                                // With three records the last one is removed and reused, keeping
                                // its level; for example, levels [2,1,0] become [0,2,1].
                                PlayerRecord oldRec = (PlayerRecord) MainMenu.records.elementAt(MainMenu.records.size( ) - 1);
                                MainMenu.records.removeElementAt( MainMenu.records.size( ) - 1 ); // Delete last record in RecordList

                                for (int i =0; i < MainMenu.records.size( ); i++) {
                                    if ( ((PlayerRecord) MainMenu.records.elementAt(i)).kind > 0 )
                                        ((PlayerRecord) MainMenu.records.elementAt(i)).kind++;
                                }

                                oldRec.kind = 1;
                                oldRec.label = newName;
                                MainMenu.records.insertElementAt( oldRec, 0 );
                            }
                        }
                        else{
                            // A null or empty list is replaced by a new Vector holding one record
                            // with level 0 and kind 1.
                            MainMenu.records = new Vector( );

                            PlayerRecord firstRec = new PlayerRecord( );
                            firstRec.level = 0;
                            firstRec.kind = 1;
                            firstRec.label = newName;
                            MainMenu.records.addElement( firstRec );
                        }

                        for ( int i = 0; i < MainMenu.records.size( ); i++ )
                        {
                            MainMenu.records.elementAt( i );
                        }

                        // The front record is always the one just named, so its level becomes the
                        // active slot.
                        SaveManager.slot = ((PlayerRecord) MainMenu.records.elementAt( 0 )).level; // Slot này là level của bản ghi đầu tiên trong danh sách

                        DataStream ds = Display.instance.dataStream;
                        // When open succeeds, a header is written and then kind, level and label
                        // for each record in list order; if it fails nothing is written, but the
                        // rest of the save still runs.
                        if (ds.open( true ))
                        {
                            ds.writeHeader( 1017, (byte) 4 ); // Save All records

                            {
                                for ( int i = 0; i < MainMenu.records.size( ); i++ )
                                {
                                    ds.write( ( (PlayerRecord) MainMenu.records.elementAt( i ) ).kind );
                                    ds.write( ( (PlayerRecord) MainMenu.records.elementAt( i ) ).level );
                                    ds.write( ( (PlayerRecord) MainMenu.records.elementAt( i ) ).label );
                                }
                            }
                            ds.flush();
                        }

                        new SaveManager( );
                        // Sent after SaveManager.slot is updated, so it reports the new slot.
                        SaveManager.sendSlotState();

                        // Closing name entry here lets the menu keys work again.
                        saved = true;
                        editingName = false;
                    }
                    Display.instance.endTextInput( );
                    break;
                case 19:
                    // cancel
                    editingName = false;
                    // Cancel clears the text so the next entry starts empty; saved is left
                    // unchanged.
                    nameField.setText( "" );
                    Display.instance.endTextInput( );
                    break;
                case 20:
                    // Key 20 is turned into a simulated press of key 16.
                    KeyState.press(16);
                    break;
                }

            // Also runs after save or cancel, so the field sees every key.
            nameField.refresh( );
            nameField.keyPressed( key );
            return;
        }

        switch (key)
        {
            // Menu navigation wraps in both directions; for example, down from 4 goes to 0.
            case 13:
                selectedIndex++;
                if ( selectedIndex >= itemCount )
                {
                    selectedIndex = 0;
                }
                break;
            case 12:
                selectedIndex--;
                if (selectedIndex < 0)
                {
                    // Cast back to byte, since itemCount is an int.
                    selectedIndex = (byte) (itemCount - 1);
                }
                break;
            case 18:
                // Xử lý khi nhấn đồng ý với item được chọn
                if (selectedIndex >= 0)
                {
                    switch (selectedIndex)
                    {
                        case 0:
                        {
                            // nextScreen is cast to BombGame, so when it is not null it must be
                            // that type; its dirty flag is cleared after it is shown, and sound 0
                            // restarts even when nextScreen is null.
                            if(nextScreen != null){
                                Display.instance.show(nextScreen, false);
                                BombGame bombGame  = (BombGame) nextScreen;
                                bombGame.dirty = false;
                            }

                            sounds.stopAll();
                            sounds.playSound( 0, -1 );
                        }
                        break;
                        case 1:
                            sounds.toggleEnabled(false);
                            sounds.startSound(3);
                            break;
                        case 2:
                            // active is set true before the full state is sent and the screen
                            // changes to 2.
                            active = true;
                            SaveManager saveData = new SaveManager();
                            saveData.sendFullState();

                            Screen.changeScreen((short) 2); // Chuyển sang màn hình khác
                            break;
                        case 3:  // Lưu game
                            // Opens at most once per load, and not again after a successful save.
                            if( !editingName && !saved ){
                                // Show textField
                                editingName = true;
                                // Must run after editingName is set, because onEnter only lays out
                                // buttons in that mode.
                                onEnter( );

                                Display.instance.beginTextInput( );
                            }
                        break;
                        case 4: // Thoát game

                            SaveManager sv = new SaveManager();
                            // The full state is sent before destroyApp, so it happens before the
                            // app closes.
                            sv.sendFullState();

                            GMain.instance.destroyApp(true);

                            break;
                    }
                }
                break;
        }
    }

    public final void onLayout()
    {
        // Both branches compute the same thing: rows are centred, but topY is at least 45; when
        // clamped, only the rows fitting between topY and 30 px above the bottom are visible.
        // Example: height 180 gives 15, clamped to 45, so (180-45-30)/30 = 3 rows.
        if ( Display.screenHeight > 320 )
        {
            topY = (Display.screenHeight - (itemCount * itemHeight)) / 2;
            visibleCount = itemCount; // Mặc định hiển thị toàn bộ item

            if ( topY < 45 )
            {
                topY = 45;

                // Giới hạn topY nếu bị tràn
                visibleCount = (Display.screenHeight - topY - 30) / itemHeight; // Tính số item hiển thị tối đa
            }
        }
        else
        {
            topY = (Display.screenHeight - (itemCount * itemHeight)) / 2;
            visibleCount = itemCount; // Mặc định hiển thị toàn bộ item

            if ( topY < 45 )
            {
                topY = 45;

                // Giới hạn topY nếu bị tràn
                visibleCount = (Display.screenHeight - topY - 30) / itemHeight; // Tính số item hiển thị tối đa
            }
        }

            // Example: 5 rows with 3 visible gives 150-90 = 60 pixels of scroll; the check below
            // keeps it from going below zero.
            maxScrollPos = (itemCount * itemHeight) - (visibleCount * itemHeight);

        if( maxScrollPos < 0 )
            maxScrollPos = 0;

        // Every layout resets the list to the top.
        targetScrollPos = 0;
        scrollPos = 0;

        // Creates the keyboard and field here as well, so layout works even when onLoad's try
        // block stopped before creating them.
        if ( softKeys == null )
            softKeys = new VirtualKeyboard( );

        if ( nameField == null )
            nameField = new InputField( "", 8, 0 );

        // The field sits 160 px left of the right edge offsetX+width, and 30 px down on short
        // touch screens or 60 px otherwise.
        nameField.setBounds( offsetX + width - 160, offsetY + (Display.touchScreen && Display.screenHeight < 300 ? 30 : 60 ), 150, 25, 0xaa3300 );
        nameField.refresh( );

        nameField.focused = true;

        // Keyboard height is 185 on screens under 360 px tall and 252 otherwise.
        softKeys.setBounds( -1, -1, -1, Display.screenHeight < 360 ? 185 : 252, Display.screenWidth <= 360 ? (byte) 2 : (byte) 0 );
    }

    public final void onTick()
    {
        // Scrolling pauses while the name overlay is open.
        if ( editingName )
            return;

        // Aims to put the selected row's top at mid-screen; for example, topY 45, index 4, height
        // 200 gives 45+120-100 = 65, later clamped to maxScrollPos.
        targetScrollPos = topY + (itemHeight * selectedIndex) - (Display.screenHeight / 2);

        // If There's more of Max scroll
        if(maxScrollPos > 0) {
            // Scroll abilities
            if (scrollPos != targetScrollPos) {
                // Example: scrollPos 0, target 30 gives delta 120, velocity 120, move 7, leftover
                // 8; the next tick gives delta 92, velocity 100, move 6 to 13, leftover 4. Each
                // tick covers roughly a quarter of the remaining distance.
                scrollDelta = (targetScrollPos - scrollPos) << 2;

                scrollVelocity += scrollDelta;
                scrollPos += (scrollVelocity >> 4);
                scrollVelocity &= 0X000F;

                // Keeps scrollPos within 0..maxScrollPos, so a target past either end just holds
                // at that end.
                if (scrollPos < 0)
                {
                    scrollPos = 0;
                }
                if (scrollPos > maxScrollPos)
                {
                    scrollPos = maxScrollPos;
                }
            }
        }
    }
}
