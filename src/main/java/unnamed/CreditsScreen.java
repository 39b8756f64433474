/*
 * Shows a scrolling credits page: a background with a gradient overlay is drawn into an offscreen
 * buffer, the section headings and their pre-wrapped bodies are drawn over it inside a clipped
 * band, and the buffer is copied centered onto the screen with a back button. onLoad loads the
 * images and calls onLayout, which sizes the buffer and wraps the text, and paint relies on both
 * having run. Each paint call moves the text up one pixel unless paused, so the scroll speed
 * follows the repaint rate. Keys and taps toggle the pause or return to screen 2.
 */
package unnamed;

import Core.ButtonBar;
import Core.Display;
import Core.Screen;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CreditsScreen extends Screen {
	private Image backgroundImage = null;
	private Image backButtonImage = null;

	private Image offscreenImage  = null;
	private Graphics offscreenGraphics = null;
	
	/**
	 * Buffer y of the first heading; paint lowers it by one per frame and resets it to height-20
	 * once all the text has left the top.
	 */
	private int scrollY = 50;
	private boolean scrollPaused = false;

    // begin content
	private String[][] creditsText = new String[][] {
		{ "Bom B",
            "Phiên bản " + ScreenFactory.version
        },
		{ "Nguyên tắc chơi",
		  "-\tNhiệm vụ của người chơi là đặt boom tìm nhặt các item và tiêu diệt các đối thủ khác để ghi điểm và qua màn. Khi bắt đầu game, mức độ công pháp  của boom căn bản ở mỗi nhân vật là 1 ô tính từ vị trí đặt boom ra 4 hướng trái phải trên dưới."
        },
		{ "Giới thiệu chung",
		  "Được thành lập từ năm 2010 từ một bộ phận của Example Corp, Nova Games ra đời với mục tiêu cung cấp những sản phẩm game và ứng dụng trên điện thoại di động, game trên nền Flash, wap phục vụ nhu cầu giải trí của người Việt. Với đội ngũ không ngừng phát triển về chất lượng cũng như số lượng, Nova Games chọn cho mình hướng đi riêng trước việc ngày càng nhiều đơn vị nhảy vào thị trường game, đó là xây dựng game gắn với truyền thống văn hóa, lịch sử, xã hội của người Việt. Cho đến nay, Nova Games đã vươn lên thành một trong những nhà cung cấp game và ứng dụng hàng đầu cho các Công ty viễn thông tại Việt Nam như Alpha Telecom, Beta Mobile...."
          },
		{ "Trưởng dự án:",
		  "Trần Quốc Đạt"
          },
		{ "Lập trình",
		  "Lê Hoàng Vũ"
          },
		{ "Đồ họa",
		  "Đỗ Thị Lan"
          },
		{ "Kiểm thử phần mềm",
		  "Võ Đức Tài"
          },
		{ "Bản quyền",
		  "Nova Games"
          },
	};
    // end content

	private String[][] wrappedLines = null;
	/**
	 * Overlay the same size as the background, drawn over it every frame.
	 */
	private Image gradientImage = null;
	public  void onLoad() {
		try {
			backgroundImage = Image.createImage("/mainmenu.png");
			new BlankImages();
			gradientImage=BlankImages.createBlankImage(backgroundImage.getWidth(), backgroundImage.getHeight(), 0, 126);
			backButtonImage  = Image.createImage("/bt_back.png");
		} catch (IOException x) {}


		onLayout();
	}

	/**
	 * Recreates the buffer at the current screen-area size and rewraps each section body to
	 * width-40, leaving 20 pixels on each side; paint reads wrappedLines by section index, so this
	 * must run before the first paint.
	 */
	public void onLayout() {
		offscreenImage = null;
		offscreenImage = Image.createImage(width, height);
		offscreenGraphics = offscreenImage.getGraphics();
		
		//wrap lines
		wrappedLines = new String[creditsText.length][];
		for (int index=0; index<wrappedLines.length; index++) wrappedLines[index] = Display.instance.largeFont.wrapLines(creditsText[index][1], width-40);
		System.gc();
	}

	public void onUnload()  {
		backgroundImage = null;
		backButtonImage = null;
		offscreenImage = null;
		for (int index=0; index<wrappedLines.length; index++) wrappedLines[index]=null;
	}

	public void onEnter() {
		if (!Display.touchScreen)
			ButtonBar.setButton(3, Display.screenWidth-70, Display.screenHeight - 30, 70, 30, 1);
		else {
	        int barX = 0,
	            barY = 0;
	
	        ButtonBar.clear();
	        
       	 	// Centers the button row in a 240x320 area on larger screens, e.g. 480x800 gives
       	 	// barY=(800-320)/2+320-30=530 and barX=360, so the button starts at x=290.
       	 	barY = (Display.screenHeight > 320?(Display.screenHeight-320)/2+320-30:Display.screenHeight-30);
        	barX = (Display.screenWidth>240?(Display.screenWidth-240)/2+240:Display.screenWidth);
        	
	        ButtonBar.setButton( 3, barX-70, barY, 70, 30, 1);
	    }
	}

	public void onKey(int key) {
		switch (key) {
			// Key 18 toggles the pause; keys 17 and 20 both return to screen 2.
			case 18 : scrollPaused=!scrollPaused; break;
			case 17 :
			case 20 : Screen.changeScreen((short) 2); break;
		}
	}

	public void onPointerPressed(int area, int x, int y) {
		// A press reported with area -1 toggles the pause, and area 3, the back button placed in
		// onEnter, leaves the screen.
		if (area == -1)
		scrollPaused = !scrollPaused;
		else if (area == 3) onKey(17);
	}

	public void onPointerReleased(int area, int x, int y) {
		if (area == 3) onKey(17);
	}

	public void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
	
		// Nothing but the black fill is drawn until onLayout has created the buffer.
		if (offscreenImage == null) return;
		
		// Clears scroll area
		if(Display.screenHeight<304) {
			// Draw top band, smaller
			offscreenGraphics.drawImage(backgroundImage, 0, 0, 20);
			// On short screens the background is anchored top-left (20 is TOP|LEFT), so its upper
			// part shows.
			offscreenGraphics.drawImage(gradientImage, 0, 0, 20);
		} else {
			// On taller screens the background is centered in the buffer (3 is HCENTER|VCENTER).
			offscreenGraphics.drawImage(backgroundImage, offscreenImage.getWidth() >> 1, offscreenImage.getHeight() >> 1, 3);
			offscreenGraphics.drawImage(gradientImage, offscreenImage.getWidth() >> 1, offscreenImage.getHeight() >> 1, 3);			 
		}

		// Text is only visible in the band from y=85 to height-15, so lines appear and vanish at
		// its edges.
		offscreenGraphics.setClip(0, 85, width, height-100);

		// Walks down from scrollY; anything at y<=0 is skipped and the rest is cut by the clip.
		int y = scrollY;
		for (int i=0; i<creditsText.length; i++) {
			// Draws heading
			if (y>0)
			Screen.drawTextSmall(offscreenGraphics, creditsText[i][0], width >> 1, y, 2, 0);
			// Each section takes smallFont.cellSize+10 for its heading, one largeFont.cellSize per
			// wrapped line and one more as a gap, e.g. with cells of 12 and 16 a three-line
			// section takes 22+48+16=86 pixels.
			y+=Display.instance.smallFont.cellSize+10;
			for (int line=0; line<wrappedLines[i].length; line++) {
				if (y>0)
				Screen.drawText(offscreenGraphics, wrappedLines[i][line], width >> 1, y, 2, 0xFFFFFF);
				y+=Display.instance.largeFont.cellSize;
			}
			y+=Display.instance.largeFont.cellSize;
		}

		// y now lies just past the last section, so y<20 means the whole block has scrolled off
		// the top and it restarts from the bottom edge.
		if (!scrollPaused)
		if (y<20) scrollY = height - 20; // restart
		else scrollY--; // continue scrolling
		
		// The full clip is restored so the next frame's background covers the whole buffer.
		offscreenGraphics.setClip(0, 0, width, height);

		g.setColor(0);
		g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);

		g.drawImage(offscreenImage, Display.screenWidth >> 1, Display.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
		ButtonBar.drawButton(g, 3, backButtonImage);
	}
}
