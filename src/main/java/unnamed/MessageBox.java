/*
 * Shows a message in a framed box over the store screen. open and flash store the text and call
 * layout, which wraps it to the box width and places the box 70 pixels above the bottom. paint
 * draws the box and each line whenever state is nonzero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Toast style message box
final class MessageBox
{
	private int xx, yy, ww, hh;
	
	public int state;
	private String lines[];
	private String info;
	
	private GameStoreScreen store;
		
	MessageBox(GameStoreScreen screen){
		store = screen;
		state = 0;	// display off
	}
	
	final public void open(String str) {
		info = str;
		state = 50;
		layout();
	}
	// show msg, then flash
	final public void flash(String str) {
		// Same as open except state ends at -1 instead of 50.
		open(str); state=-1;
	}
	
	final public void paint(Graphics g) {
		if (state == 0 || lines == null ) return;
		
		// force it inside the camera's viewport
		g.setClip(store.offsetX, store.offsetY, store.width, store.height);
			
		GameStoreScreen.drawRoundedBox(store, g, xx,yy,ww,hh, GameStoreScreen.getFrameImage(store), 
					18,16,11,9, 20, 70,16, 20,true);
		
		// draw text
		for (int i=0; i<lines.length; i++) {
			GameStoreScreen.drawCenteredLabel(store, g, lines[i], Core.Display.screenWidth>>1, yy + 13 + i*18, 2, 13056);
		}
	}
	
	final public void layout() {
		if (state == 0 || info==null || info.length()==0) return;
		
		ww = store.width - 50;
		lines = Core.Display.instance.largeFont.wrapLines(info, ww - 10);
		// 18 pixels per line plus 20 pixels of padding, so 3 lines give a height of 74.
		hh = 18*(lines.length) + 10 + 10;
		
		xx = (Core.Display.screenWidth - ww) >> 1;
		yy = Core.Display.screenHeight - store.offsetY - hh - 70;
	}
}
