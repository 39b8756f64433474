/*
 * Holds up to eight touch buttons in a static table indexed by id, each row stored as {x, y, w, h,
 * side}. setButton fills a row, and drawButton anchors an image at mid-height on the rectangle's
 * left or right edge. buttonAt maps a point back to an id, and clear empties every row.
 */
package Core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ButtonBar
{
  public static boolean pressed = false;
  public static int activeId = -1;
  private static int[][] buttons = new int[8][];

  public static void setButton(int id, int x, int y, int w, int h, int side)
  {  // side 0: image at the left of the rect, 1: at the right
    buttons[id] = new int[] {x, y, w, h, side};
  }

  public static void clear()
  {
    for (int i = 0 ; i < buttons.length ; i++)
    {
      buttons[i] = null;
    }
    pressed = false;
    activeId = -1;
  }

  public static void drawButton(Graphics g, int id, Image image)
  {
    int[] b = buttons[id];
    if (b == null)
    {
      return;
    }
    if (b[4] == 0)
    {
      g.drawImage(image, b[0], b[1] + (b[3] >> 1), Graphics.LEFT | Graphics.VCENTER);
    }
    else
    {
      g.drawImage(image, b[0] + b[2], b[1] + (b[3] >> 1), Graphics.RIGHT | Graphics.VCENTER);
    }
  }

  static int buttonAt(int x, int y)
  {  // id of the button under the point, -1 if none
    // The scan runs from the highest id down, so where rectangles overlap the higher id wins. The
    // right and bottom edges are exclusive.
    for (int i = buttons.length - 1 ; i >= 0 ; i--)
    {
      int[] b = buttons[i];
      if (b != null && x >= b[0] && x < b[0] + b[2] && y >= b[1] && y < b[1] + b[3])
      {
        return i;
      }
    }
    return -1;
  }
}
