/*
 * Base class for screens. Subclasses override the empty hooks, and the static helpers route
 * navigation and text drawing through the shared Display instance and its fonts. layout computes a
 * centered content box and stores the request so that relayout can repeat it.
 */
package Core;

import javax.microedition.lcdui.Graphics;

import unnamed.ScreenConstants;

public class Screen
{
  protected SoundPlayer sounds = SoundPlayer.instance;
  public short id = 0;
  private int anchorX = ScreenConstants.screenSizes[0], anchorY = ScreenConstants.screenSizes[1];
  public int offsetX = 0, offsetY = 0, width = 0, height = 0;
  public Screen nextScreen = null, backTarget = null;
  private int padding = 0;

  /**
   * Switches by id, passing false to Display.show where goBack passes true.
   */
  protected static void changeScreen(short aid)
  {
    Display.instance.show(aid, false);
  }
  
  /**
   * Goes to backTarget when one is assigned, otherwise to the screen with the fallback id.
   */
  protected final void goBack(short fallback)
  {
    if (backTarget == null)
    {
      Display.instance.show(fallback, true);
    }
    else
    {
      Display.instance.show(backTarget, true);
    }
  }
  
  protected static void drawText(Graphics g, String text, int x, int y, int align, int tint)
  {
    Display.instance.largeFont.drawString(g, text, x, y, align, tint);
  }

  protected static void drawTextSmall(Graphics g, String text, int x, int y, int align, int tint)
  {
    Display.instance.smallFont.drawString(g, text, x, y, align, tint);
  }

  /**
   * Draws wrapped small text with each line centered on x (align 2).
   */
  protected static void drawTextHighlight(Graphics g, String text, int x, int y, int width, int lines, int tint)
  {
    Display.instance.smallFont.drawWrapped(g, text, x, y, width, 2, tint);
  }

  /**
   * Example: a 240x320 screen, a 200x200 request and pad 20 give width 200, offsetX 20, height 200
   * and offsetY (320-20-200)/2 = 50.
   */
  public final void layout(int width, int height, int pad)
  {
    padding = pad;
    anchorX = width;
    anchorY = height;
    if (Display.screenWidth > width)
    {  // constraint width (= anchor width), center horizontally
      this.width = width;
      // Shift binds looser than minus, so this halves (screenWidth - width).
      offsetX = Display.screenWidth - width >> 1;
    }
    else
    {  // take full width
      this.width = Display.screenWidth;
      offsetX = 0;
    }
    if (Display.screenHeight - pad > height)
    {  // constraint height (= anchor height), center vertically
      this.height = height;
      offsetY = (Display.screenHeight - pad - height) / 2;
    }
    else
    {  // take full height
      this.height = Display.screenHeight - pad;
      offsetY = 0;
    }
  }
  
  /**
   * Reapplies the last requested size and padding against the current display size.
   */
  protected final void relayout()
  {
    layout(anchorX, anchorY, padding);
  }
  
  /**
   * Only resets the clip to the whole screen. Nothing is painted.
   */
  protected static void clearScreen(Graphics g)
  {
    g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
  }

  public void onEnter(){}
  public void onLoad(){}
  public void onUnload(){}
  public void onLayout(){}
  public void onTick(){}
  public void paint(Graphics g){}
  public void onPointerDragged(int x, int y){}
  public void onPointerUp(int x, int y){}
  public void onKey(int key){}
  public void onPointerMoved(int id, int x, int y, int t, int px, int py){}
  public void onPointerPressed(int id, int x, int y){}
  public void onPointerReleased(int id, int x, int y){}

}
