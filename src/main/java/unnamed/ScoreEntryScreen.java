/*
 * Lets the player enter a name for the last game's score, inserts it into the local high-score
 * table and saves it, then tries to send it to a server by SMS. onLoad reads the stored ranking
 * and the /code.dat config, loads images, sets up a name field and on-screen keypad, and decrypts
 * the UI texts. The state field drives paint, onEnter and onKey: 0 is name entry, 1 asks for
 * confirmation and 2 shows the submission result. onEnter must run after each state change to
 * rebuild the buttons. Pointer releases turn button areas into the same key codes that onKey
 * handles.
 */
package unnamed;

import Core.ButtonBar;
import Core.KeyState;
import Core.Display;
import Core.GMain;
import Core.InputField;
import Core.VirtualKeyboard;
import Core.Screen;
import Core.SmsSender;
import Core.DataStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScoreEntryScreen extends Screen {
	private Image saveImage = null;
	private Image cancelImage = null;
	private Image checkImage = null;
	private Image menuBackground = null;
	private Image backImage = null;

	private int score;
	private InputField nameField;
	private VirtualKeyboard keypad;
	private String gameCode, serverUrl;
	/**
	 * 0 shows the name form, 1 the confirmation prompt and 2 the result message.
	 */
	private int state=0;
	/**
	 * Frame counter that makes the state 1 and 2 message blink.
	 */
	private int tickCtr=0;
	/**
	 * Text shown in states 1 and 2; set by onEnter, submitScore and setMessage.
	 */
	private String message="";

	public String successMessage, failureMessage;
	private String labelPlaceholder, scoreLabel, nameLabel;
	
	public void onLoad() {
		new SaveManager();
		// Loads the stored ranking before this screen can insert into it.
		SaveManager.readRanking();
		
		new Random();
		readConfig();
		
		try {
			saveImage    = Image.createImage("/bt_save.png");
			menuBackground = Image.createImage("/mainmenu.png");
			cancelImage = Image.createImage("/bt_cancel.png");
			checkImage  = Image.createImage("/bt_check.png");
			backImage   = Image.createImage("/bt_back.png");

			keypad=new VirtualKeyboard();
			keypad.show(-1,-1,true);
			nameField = new InputField("", 8,
					   0);
			Display.instance.beginTextInput();
			onLayout();
			state=0; //states: 0=> ready, 1 => wants to submit, 2 => submitted

			// The score is copied once at load time, so later changes to the game score do not
			// affect this entry.
			score = BombGame.score;
		} catch (IOException x) {x.printStackTrace();}
		
		
		new TeaCipher();
		try {
			// The result messages and labels come from embedded encrypted strings decrypted with
			// TeaCipher at load time.
			successMessage= new String( new TeaCipher().decrypt("AAAAMa4ke7FMnV1KbaEoKpENVW8QqxqbEZM14wi9gkSdud+Wgo6dCxmtdYQHZCYHC0F3HLGzhAAl8IhF".getBytes("UTF-8")), "UTF-8");
			failureMessage= new String( new TeaCipher().decrypt("AAAAIfqf8RYziqo1VM20fbYerWUdzbWkyzeaRwdkJgcLQXccsbOEACXwiEU=".getBytes("UTF-8")), "UTF-8");
			
			labelPlaceholder= new String( new TeaCipher().decrypt("AAAAGd5+b87XU9TI0gyWwLtaTn4D84ZWEXPq3BveUV7OCQRl".getBytes("UTF-8")), "UTF-8");
			
			new String( new TeaCipher().decrypt("AAAADPqf8RYziqo1SjTrkM2hU8o=".getBytes("UTF-8")), "UTF-8");
			
			new String( new TeaCipher().decrypt("AAAABP0kbAVN7Hdt".getBytes("UTF-8")), "UTF-8");
			
			new String( new TeaCipher().decrypt("AAAAGfqf8RYziqo1wD90uc5AxpYTFgPcqhb2SVfj63GnJZWI".getBytes("UTF-8")), "UTF-8");
			
			new String( new TeaCipher().decrypt("AAAACXkttrsLedLWOvs8EiAgayE=".getBytes("UTF-8")), "UTF-8");
			
			scoreLabel= new String( new TeaCipher().decrypt("AAAAC5m5YNtIsfGzTgdmQqGg0Vc=".getBytes("UTF-8")), "UTF-8");
			
			new String( new TeaCipher().decrypt("AAAABcNpz74uo8Ex".getBytes("UTF-8")), "UTF-8");
			
			nameLabel= new String( new TeaCipher().decrypt("AAAADH6+LsTtjUXsDgXCGx97Fe8=".getBytes("UTF-8")), "UTF-8");
			
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		// Restarts the blink cycle for this visit.
		tickCtr=0;
	}

	public void onLayout() {
        // On touch screens the field sits 50 pixels above the keypad, e.g. height 320 gives
        // y=320-185-50=85; without touch it is at mid-height; x is 160 from the right so the
        // 150-wide field ends 10 pixels from the edge.
        nameField.setBounds(offsetX + width - 
                 160, offsetY + (Display.touchScreen
             ? Display.screenHeight	- 
                 (Display.screenHeight < 360 ? 
                 160 + 25
                 : 252) - 50 : 
                 Display.screenHeight/2), 
             150, 25, 0xAA3300);
        nameField.refresh();
        nameField.focused=true;

        // The keypad height here matches the value used for the field, 185 below 360 pixels of
        // height, else 252.
        keypad.setBounds(-1,-1,-1, Display.screenHeight < 360 ? 
          160 + 25
				: 252, 
          Display.screenWidth <= 360 ? 
            (byte) 2 
					: (byte) 0);
	}
	
	public void onUnload()  {
		saveImage=null;
		menuBackground=null;
		checkImage=null;
		cancelImage=null;
		 
	}

	public void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);

		if(Display.screenHeight<304) {
			// Draw top band, smaller
			g.drawImage(menuBackground, Display.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
		} else
			g.drawImage(menuBackground, Display.screenWidth >> 1, Display.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
		
		// The score label goes 25 pixels above the field and the name label at the field's left
		// edge, vertically centered on it.
		if(state==0) {
			Screen.drawTextSmall(g, scoreLabel+" "+score, Display.screenWidth >> 1, nameField.y-25, 2, 0);
			Screen.drawTextSmall(g, nameLabel, nameField.x, nameField.y + (nameField.height/2) - 7, 1, 0);
			
			nameField.paint(g);
			// The placeholder is drawn only while the field is empty.
			if(nameField.getText().length()==0) Screen.drawText(g, labelPlaceholder, nameField.x+8, nameField.y + (nameField.height/2) - 7, 0, 0x999999);
			
			if(Display.touchScreen){
				keypad.paint(g);
			}
			
			ButtonBar.drawButton(g, 3, backImage);
			ButtonBar.drawButton(g, 5, saveImage);
			ButtonBar.drawButton(g, 0, cancelImage);
		} else if (state == 1) {
			// The message is hidden whenever tickCtr is a multiple of 10, so it blinks off for one
			// tick in ten.
			if(tickCtr%10!=0) Screen.drawTextHighlight(g, message, Display.screenWidth/2-10, Display.screenHeight/2 - 10, Display.screenWidth>240?200:Display.screenWidth-40, 2, 0x666666);
			
			ButtonBar.drawButton(g, 1, checkImage);
			ButtonBar.drawButton(g, 0, cancelImage);
		} else if (state == 2) {
			if(tickCtr%10!=0) Screen.drawTextHighlight(g, message, Display.screenWidth/2-10, Display.screenHeight/2 - 10, Display.screenWidth>240?200:Display.screenWidth-40, 2, 0x666666);
			
			ButtonBar.drawButton(g, 3, cancelImage);
		}
	}

	/**
	 * Clears the bar and places the buttons for the current state; touch layouts center the row in
	 * a 240x320 area on larger screens.
	 */
	public void onEnter() {
		ButtonBar.clear();
		if (state == 0){
			int barX = 0,	
				barY;	
			if (Display.touchScreen) {
				barX = (Display.screenWidth>240?(Display.screenWidth-240)/2:0);
				barY = (Display.screenHeight > 320?(Display.screenHeight-320)/2+320-30:Display.screenHeight-25);
				
				ButtonBar.setButton(3, barX, barY, 70, 30, 0);
				barX = (Display.screenWidth>240?(Display.screenWidth-240)/2+240:Display.screenWidth);
				
				// The save button is centered horizontally using its image width.
				ButtonBar.setButton(5, Display.screenWidth/2-saveImage.getWidth()/2, barY, 70, 30, 0);
				ButtonBar.setButton(0, barX-70, barY, 70, 30, 1);
            }
			else
			{
				ButtonBar.setButton(3, barX, 
				             Display.screenHeight - 30, 70, 30, 0);
				ButtonBar.setButton(5, Display.screenWidth/2-saveImage.getWidth()/2, 
                   Display.screenHeight - 30, 70, 30, 0);
				ButtonBar.setButton(0, Display.screenWidth-70, 
                   Display.screenHeight - 30, 70, 30, 1);
			}
		} else if (state == 1) {
			int barX, barY;
			// Confirmation prompt asking whether to save the score on the server.
			message="B\u1ea1n c\u00f3 mu\u1ed1n l\u01b0u \u0111i\u1ec3m tr\u00ean server kh\u00f4ng ?";
			
			if (Display.touchScreen) {
				barX = (Display.screenWidth>240?(Display.screenWidth-240)/2:0);
				barY = (Display.screenHeight > 320?(Display.screenHeight-320)/2+320-30:Display.screenHeight-30);
				
				ButtonBar.setButton(1, barX, barY, 70, 30, 0);
				barX = (Display.screenWidth>240?(Display.screenWidth-240)/2+240:Display.screenWidth);
				
				ButtonBar.setButton(0, barX-70, barY, 70, 30, 1);
			} else {
				barX = 0;	
				ButtonBar.setButton(1, barX, Display.screenHeight - 30, 70, 30, 0);
				ButtonBar.setButton(0, Display.screenWidth-70, Display.screenHeight - 30, 70, 30, 1);
			}
		} else if (state == 2) {
			int barX, barY;
			// Cleared here, so submitScore must run after onEnter for its failure text to remain
			// visible.
			message="";
			if (Display.touchScreen) {
				barY = (Display.screenHeight > 320?(Display.screenHeight-320)/2+320-30:Display.screenHeight-25);
				
				barX = (Display.screenWidth>240?(Display.screenWidth-240)/2+240:Display.screenWidth);
				ButtonBar.setButton(3, barX-70, barY, 70, 30, 1);
            } else {
				ButtonBar.setButton(3, Display.screenWidth-70, Display.screenHeight - 30, 70, 30, 1);
			}
		}
	}

	public void onPointerReleased(int area, int x, int y) {
		if (state == 0) {
			switch(area){
				// In state 0 area 5 saves (18), area 3 goes back (19) and area 0 sends 16 to
				// onKey.
				case 5: onKey(18); break;
				case 3: onKey(19); break;
				case 0: onKey(16); break;
			}
		} else if (state == 1) {
			switch(area){
				case 0: onKey(20); break;
				case 1: onKey(19); break;
			} 
		} else if (state == 2){
			switch(area){
				case 3: onKey(19); break;
			}
		}

    }
    
    public void onPointerPressed(int area, int x, int y) {
        if (Display.touchScreen)
        {
            // Taps go to the keypad; onPointerUp then releases it and passes the point to the name
            // field.
            keypad.handlePointer(x,y);
        }
    }
    
    public void onPointerUp(int x, int y) {
        if (Display.touchScreen)	{
            keypad.release();
            nameField.pointerPressed(x, y);
        }
    }
	
	public void onTick(){
		if(state==1 || state ==2){
			tickCtr++;  // pos num
			// Wraps to 0 before overflow so the modulo in paint never sees a negative count.
			if(tickCtr>Integer.MAX_VALUE-10) tickCtr=0;
		}
	}

	public void onKey(int key) {
		if (state == 0) {
			switch (key) {
				// Key 19 leaves without saving.
				case 19: Screen.changeScreen((short) 2); break;
				case 18:
					// An empty name is replaced by a default before saving.
					if (nameField.getText().length() == 0) nameField.setText("Unknow");
					new SaveManager();
					String playerName;
					int score;
											
					score = this.score;
					playerName = nameField.getText();
					// The new score goes in at the first slot it strictly beats, shifting later
					// entries down and dropping the last one, so ties rank below existing scores.
					// E.g. {500,300,100} with 300 becomes {500,300,300}; a score that beats no
					// entry is not stored.
					int playerIdx = score;
	
					// insert the new score into the descending ranking
					for (int index=0; index<HighScoreScreen.scores.length; index++) {
						if (playerIdx > HighScoreScreen.scores[index]) {
							for (int j = HighScoreScreen.scores.length - 1; j > index; j--) {
								HighScoreScreen.scores[j] = HighScoreScreen.scores[j - 1];
								HighScoreScreen.names[j]   = HighScoreScreen.names[j - 1];
							}
							HighScoreScreen.scores[index] = playerIdx;
							HighScoreScreen.names[index]    = playerName;
							break;
						}
					}
	
					DataStream in;
					// The whole table is written as name and score pairs, and only if the stream
					// opens.
					if ((in = Display.instance.dataStream).
					    open(true)) {
						for (int index = 0; index < HighScoreScreen.scores.length; index++) {
							in.write(HighScoreScreen.names[index]);
							in.write(HighScoreScreen.scores[index]);
						}
						in.flush();
					}
					// Saving goes straight to state 2; onEnter clears the message before
					// submitScore may set it.
					state=2;
					onEnter();
					submitScore();
					break;
				// Key 20 is turned into a press of key 16.
				case 20: KeyState.press(16); break;
			}
			// Every key in state 0, including the ones handled above, is also passed to the name
			// field.
			nameField.keyPressed(key);
			nameField.refresh();
		} else if (state==1) {
			switch (key) {
			//cancel
			case 20: Screen.changeScreen((short) 2); 
				break;
			// Confirming in state 1 follows the same order as saving: state, then buttons, then
			// submission.
			case 19: state=2; onEnter(); submitScore();
				break;
			}
		}else if (state==2) {
			switch (key) {
				case 19: Screen.changeScreen((short) 2);
				break;
			}
		}
	}
	
	/**
	 * Reads /code.dat byte by byte, each byte becoming one char, and skips line feeds, carriage
	 * returns and tabs so the config may span lines.
	 */
	private void readConfig()
	{
	    try{
	        String all = "";
	        InputStream is = GMain.instance.getClass().getResourceAsStream("/code.dat");
	        int c;
	        while ((c = is.read()) != -1) {
	            switch(c)
	            {
	            case 10:
	            case 13:
	            case 9:
	                break;
	            default:
	                all += (char)c;
	            }
	        }
	        is.close();
	
	        all = all.trim();
	        
	        int sep = all.indexOf('#');
	        
	        // Text before the first '#' is the game code and text after it the server; with no
	        // '#', or one at either end, both are empty, e.g. "AB#host" gives "AB" and "host" but
	        // "#host" gives "".
	        if (sep > 0 && sep < all.length()-1)
	        {
	        	gameCode = all.substring(0, sep).trim();
	        	serverUrl  = all.substring(sep+1).trim();
	        }
        	else
            {
                serverUrl = "";
                gameCode = "";
            }
	    }catch (IOException e) {
	        // A read failure sets the game code to "UN".
	        this.gameCode = "UN";
	        e.printStackTrace();
	    }
	}
	
	/**
	 * With no server configured it shows the failure text and sends nothing.
	 */
	private void submitScore() {
		if (serverUrl.length()==0) {
			message=failureMessage;
			return;
		}
        String phone = MainMenu.buildPayload(nameField.getText(), score);
        
		// The SMS text is the game code, " HS0012 " and the payload built from name and score; the
		// two callbacks receive this screen.
		SmsSender.sendSms(
            gameCode + " HS0012" + " " + phone,
            serverUrl,
            new SaveConfirmCallback(this),
            new SaveCancelCallback(this));
	}

    /**
     * Static setter for the message shown in states 1 and 2 of the given screen.
     */
    static void setMessage(ScoreEntryScreen screen, String message){
        screen.message = message;
    }
}
