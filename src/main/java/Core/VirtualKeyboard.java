/*
 * Draws a grid of keys above a row of three soft keys (cancel, space, submit) and turns touches
 * into key presses. setBounds stores the requested size and layout, and place positions the
 * keyboard against Display's screen size. handlePointer maps a point to a row and column and
 * presses the key through KeyState. paint highlights the last hit key until release or hide clears
 * it. Layout 3 selects the digit pad; any other value selects the letter rows.
 */
package Core;

import javax.microedition.lcdui.Graphics;

public final class VirtualKeyboard
{  // the on-screen keyboard of touch screens
  /**
   * '\b' marks the backspace key, which is sent as code 16 and drawn as "<".
   */
  private static final String[] LETTER_ROWS = {"1234567890", "qwertyuiop", "asdfghjkl\b", "zxcvbnm.,-"};
  private static final String[] DIGIT_ROWS = {"123", "456", "789", "\b0"};
  private static final int BAR_HEIGHT = 30;  // room left below the keys for the soft buttons
  private int x = 0, y = 0, width = 0, height = 0, requestedWidth = -1, requestedHeight = 0;
  private byte layout = 0;
  private boolean shown = false;
  private String[] labels = {"Cancel", "Space", "OK"};
  private Callback onCancel = null, onSubmit = null;
  private int pressedRow = -1, pressedCol = -1;

  public final void setBounds(int x, int y, int w, int h, byte layout)
  {  // -1: full width, docked at the bottom; another negative y lifts it
    requestedWidth = w;
    requestedHeight = h;
    this.layout = layout;
    place(x, y);
  }

  public final void show(int x, int y, boolean visible)
  {
    place(x, y);
    shown = visible;
  }

  private void place(int px, int py)
  {
    // Width is recomputed from the screen on each placement, so a full-width keyboard follows the
    // current screen width whenever show is called.
    width = requestedWidth < 0 ? Display.screenWidth : requestedWidth;
    height = requestedHeight;
    // A negative x centres the keyboard horizontally.
    x = px < 0 ? (Display.screenWidth - width) >> 1 : px;
    // Worked case: screenHeight 320, height 160 and y -20 give y = 320 - 160 - 20 = 140.
    y = py >= 0 ? py : Display.screenHeight - height + (py == -1 ? 0 : py);
  }

  public final void hide()
  {
    shown = false;
    release();
  }

  public final boolean isShown()
  {
    return shown;
  }

  public final void setLabels(String cancel, String space, String submit)
  {
    labels = new String[] {cancel, space, submit};
  }

  public final void setCallbacks(Callback cancel, Callback submit)
  {
    onCancel = cancel;
    onSubmit = submit;
  }

  private String[] rows()
  {
    return layout == 3 ? DIGIT_ROWS : LETTER_ROWS;
  }

  private int rowHeight()
  {
    // The height above BAR_HEIGHT is split evenly among the key rows plus the soft-key row; both
    // layouts have four key rows, so height 230 gives (230 - 30) / 5 = 40 pixels.
    return (height - BAR_HEIGHT) / (rows().length + 1);
  }

  public final boolean handlePointer(int px, int py)
  {  // true when a key was hit
    String[] rows = rows();
    if (!shown || px < x || px >= x + width || py < y)
    {
      return false;
    }
    // Row index rows.length is the soft-key row; anything lower, including the BAR_HEIGHT strip,
    // is rejected below.
    int row = (py - y) / rowHeight();
    if (row > rows.length)
    {
      return false;
    }
    int cols = (row == rows.length) ? 3 : rows[row].length();
    // With width 240 and ten keys, px - x = 100 gives 100 * 10 / 240 = 4, which is 't' in the
    // second row.
    int col = (px - x) * cols / width;
    pressedRow = row;
    pressedCol = col;
    if (row < rows.length)
    {
      char c = rows[row].charAt(col);
      // Keys are sent as character codes of 32 or more, which InputField types as they are;
      // backspace becomes 16, its delete code.
      KeyState.press(c == '\b' ? 16 : c);
    }
    else if (col == 1)
    {
      // The middle soft key types a space. A touch on an outer key with no callback set still
      // counts as a hit and is highlighted.
      KeyState.press(' ');
    }
    else if (col == 0 && onCancel != null)
    {
      onCancel.execute();
    }
    else if (col == 2 && onSubmit != null)
    {
      onSubmit.execute();
    }
    return true;
  }

  public final void release()
  {
    pressedRow = pressedCol = -1;
  }

  public final void paint(Graphics g)
  {
    if (!shown)
    {
      return;
    }
    String[] rows = rows();
    int rh = rowHeight();
    g.setClip(x, y, width, height);
    g.setColor(0x202020);
    // The background covers only the rows, leaving the BAR_HEIGHT strip and any rounding remainder
    // undrawn.
    g.fillRect(x, y, width, rh * (rows.length + 1));
    for (int row = 0 ; row <= rows.length ; row++)
    {
      int cols = (row == rows.length) ? 3 : rows[row].length();
      for (int col = 0 ; col < cols ; col++)
      {
        // Uses the same col * width / cols split as handlePointer, so drawn keys line up with
        // their hit areas and the last key takes up the rounding.
        int kx = x + col * width / cols, kw = x + (col + 1) * width / cols - kx, ky = y + row * rh;
        String label = (row == rows.length) ? labels[col] : (rows[row].charAt(col) == '\b' ? "<" : rows[row].substring(col, col + 1));
        g.setColor(row == pressedRow && col == pressedCol ? 0xffcc00 : 0x606060);
        g.fillRect(kx + 1, ky + 1, kw - 2, rh - 2);
        Display.instance.smallFont.drawString(g, label, kx + (kw >> 1), ky + ((rh - Display.instance.smallFont.cellSize) >> 1), 2, 0xffffff);
      }
    }
  }
}
