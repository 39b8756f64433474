/*
 * Shows a table of up to seven high scores held in two parallel static arrays, names and scores,
 * over a background with a back button. onLoad loads the images and the ranking, recalcScroll
 * sizes a clipped list window on screens under 304 px high, pointer drags and keys set the
 * scrolling flag, and onTick moves scrollY 2 px per tick while paint draws each row offset by
 * scrollY. Back, by key or by touch button 3, changes to screen 2.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HighScoreScreen extends Core.Screen
{
	private Image bgImage;
	private Image scoreImage;
	private Image backImage;
	private Image lineImage;
	/**
	 * Index i of scores pairs with index i of names; a row is drawn only when its score is above
	 * zero.
	 */
	public static int scores[] = new int[7];
	public static String names[] = new String[7];
	private int maxScroll;
	private int scrollY;
	private boolean scrollable;
	private int viewHeight;
	private boolean scrolling;
	private int extra;
	private int pressY;

	static 
	{
		int i = 0;
		while (i < scores.length)
		{
			scores[i] = 0;
			names[i] = "";
			++i;
		}
	}
	
	public HighScoreScreen()
	{
		bgImage = null;
		scoreImage = null;
		backImage = null;
		lineImage = null;
		maxScroll = 0;
		scrollY = 0;
		viewHeight = 0;
		extra = 0;
	}

	public final void onLoad()
	{
		try
		{
			bgImage = Image.createImage("/choose_bg.png");
			scoreImage = Image.createImage("/diemcao.png");
			backImage = Image.createImage("/bt_back.png");
			lineImage = Image.createImage("/bg_line_score.png");
		}
		catch (IOException ex)
		{
		}
		// Run again after readRanking so the scroll range counts the scores present once the
		// ranking has been read.
		this.recalcScroll();
		new SaveManager();
		SaveManager.readRanking();
		this.recalcScroll();
	}

	public final void onUnload()
	{
		this.bgImage = null;
		this.backImage = null;
		this.lineImage = null;
	}
	
	public final void onEnter()
	{
		if (!Core.Display.touchScreen)
		{
			Core.ButtonBar.setButton(3, Core.Display.screenWidth - 70, Core.Display.screenHeight - 30, 70, 30, 1);
		}
		else
		{
			Core.ButtonBar.clear();
			// keep the button inside the centred 240x320 area
			int x = Core.Display.screenWidth > 240 ? 240 + (Core.Display.screenWidth - 240) / 2 : Core.Display.screenWidth;
			int y = Core.Display.screenHeight > 320 ? 320 + (Core.Display.screenHeight - 320) / 2 : Core.Display.screenHeight;
			Core.ButtonBar.setButton(3, x - 70, y - 30, 70, 30, 1);
		}
	}

	/**
	 * A drag below the press point scrolls the list back down, a drag at or above it scrolls the
	 * list up, and y of zero or less is ignored.
	 */
	public final void onPointerDragged(int x, int y)
	{
		if (y > 0)
		{
			if (y > pressY)
			{
				scrolling = false;
				return;
			}
			scrolling = true;
		}
	}

	public final void onPointerPressed(int buttonId, int x, int y)
	{
		if (y > 0)
		{
			pressY = y;
		}
	}

	public final void onPointerUp(int x, int y)
	{
		if (y > 0)
		{
			if (y > pressY)
			{
				scrolling = false;
				return;
			}
			scrolling = true;
		}
	}

	public final void onPointerReleased(int buttonId, int x, int y)
	{
		if (buttonId == 3)
		{
			// Routes the touch back button through the same path as key 17.
			this.onKey(17);
		}
	}

	public final void onKey(int key)
	{
		switch (key)
		{
			case 12:
			{
				scrolling = false;
				return;
			}
			case 13:
			{
				scrolling = true;
				return;
			}
			case 17:
			case 20:
			{
				Core.Screen.changeScreen((short) 2);
			}
		}
	}

	private void recalcScroll()
	{
		// Example with screenHeight 240: the loop limit is 240 - 73 = 167, i goes 70, 99, 128,
		// 157, 186, so viewHeight becomes 116, four rows; seven positive scores give j = 203 and
		// maxScroll = 87.
		if (Core.Display.screenHeight < 304)
		{
			// rows are 29 px high, the list starts at y = 70
			viewHeight = 0;
			int i = 70;
			while (i < Core.Display.screenHeight - 102 + 29)
			{
				i += 29;
				viewHeight += 29;
			}
			int j = 0;
			int k = 0;
			while (k < scores.length)
			{
				if (scores[k] > 0)
				{
					j += 29;
				}
				++k;
			}
			if (j > viewHeight)
			{
				scrollable = true;
				maxScroll = j - viewHeight;
			}
			// Each recalculation returns the list to its top.
			scrollY = 0;
			return;
		}
		// Tall screens show all seven rows, so they never scroll.
		scrollable = false;
		scrollY = 0;
	}

	public final void onTick()
	{
		if (scrollable)
		{
			if (scrolling)
			{
				// Stops once scrollY reaches 4 - maxScroll; with maxScroll 87 that is -83, and
				// stepping by 2 from 0 the list halts at -84.
				if (scrollY > (4 - maxScroll))
				{
					scrollY -= 2;
					return;
				}
			}
			else
			{
				// Eases back toward the top; from -7 it goes -5, -3, -1 and then stops.
				if (scrollY < -2)
				{
					scrollY += 2;
				}
			}
		}
	}

	public final void onLayout()
	{
		this.recalcScroll();
	}

	public final void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, Core.Display.screenWidth, Core.Display.screenHeight);
		if (Core.Display.screenHeight < 304)
		{
			g.drawImage(bgImage, Core.Display.screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);
			// Repeats the bottom 102 px of the background at the screen bottom, so on short
			// screens both the top and the bottom of the artwork show.
			g.drawRegion(bgImage, 0, bgImage.getHeight() - 102, bgImage.getWidth(), 102, 0, Core.Display.screenWidth >> 1, Core.Display.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
			g.drawImage(scoreImage, Core.Display.screenWidth >> 1, 30, Graphics.HCENTER | Graphics.BOTTOM);
			// Clips rows to the window that recalcScroll measured, starting at y 70.
			g.setClip(offsetX, 70, Core.Display.screenWidth, viewHeight);
		}
		else
		{
			g.drawImage(bgImage, Core.Display.screenWidth >> 1, Core.Display.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(scoreImage, Core.Display.screenWidth >> 1, Core.Display.screenHeight / 2 - bgImage.getHeight() / 2 + 20, Graphics.HCENTER | Graphics.VCENTER);
		}
		int i = 0;
		while (i < scores.length)
		{
			if (scores[i] > 0)
			{
				// Row position uses the array index, not a count of drawn rows, so a zero score
				// leaves a 29 px gap.
				g.drawImage(lineImage, Core.Display.screenWidth >> 1, offsetY + 80 + i * 29 + scrollY, Graphics.HCENTER | Graphics.VCENTER);
				Core.Screen.drawText(g, names[i], Core.Display.screenWidth / 2 - 55, offsetY + 72 + i * 29 + scrollY, 0, 16771942);
				Core.Screen.drawText(g, "" + scores[i], Core.Display.screenWidth / 2 + 52, offsetY + 73 + i * 29 + scrollY, 1, 16771942);
			}
			++i;
		}
		// Widens the clip again so the back button is not cut off by the list clip.
		g.setClip(offsetX, offsetY, Core.Display.screenWidth, Core.Display.screenHeight);
		Core.ButtonBar.drawButton(g, 3, backImage);
	}
}
