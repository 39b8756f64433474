/*
 * A screen drives the field through three calls: keyPressed edits the buffer, update advances the
 * caret blink and ends a multi-tap run once REPEAT_PAUSE has passed without a key, and paint draws
 * a white box with the text in Display's large font. In text mode, key numbers 0–9 cycle through
 * phone letters. Code 16 deletes the last character, and character codes from 32 up are typed
 * directly.
 */
package Core;

import javax.microedition.lcdui.Graphics;

public final class InputField
{  // a one-line text field; mode 0 text, 1 digits
  private static final String[] KEY_LETTERS = {" 0", ".,?!1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
  private static final int REPEAT_PAUSE = 1000;  // ms between presses of one key that still change the letter
  public int x = 0, y = 0, width = 0, height = 0;
  public boolean focused = false;
  private StringBuffer text;
  private int maxLength, mode, color = 0;
  private int lastKey = -1, letterIndex = 0, blink = 0;
  private long lastKeyTime = 0;

  public InputField(String text, int maxLength, int mode)
  {
    this.text = new StringBuffer(text);
    this.maxLength = maxLength;
    this.mode = mode;
  }

  public final void setBounds(int x, int y, int w, int h, int color)
  {
    this.x = x;
    this.y = y;
    width = w;
    height = h;
    this.color = color;
  }

  public final void refresh()
  {  // restart the caret blink
    blink = 0;
  }

  public final void paint(Graphics g)
  {
    BitmapFont font = Display.instance.largeFont;
    g.setColor(0xffffff);
    g.fillRect(x, y, width, height);
    g.setColor(color);
    g.drawRect(x, y, width - 1, height - 1);
    String s = text.toString();
    // Centres the font cell vertically, e.g. height 30 and cellSize 12 put the text 9 pixels below
    // y.
    int textY = y + ((height - font.cellSize) >> 1);
    font.drawString(g, s, x + 4, textY, 0, 0);
    // blink/5 alternates between even and odd, so the caret shows for five update calls and hides
    // for five. refresh sets blink to 0 so it reappears at once.
    if (focused && (blink / 5) % 2 == 0)
    {
      g.fillRect(x + 5 + font.stringWidth(s), textY, 1, font.cellSize);
    }
  }

  public final String getText()
  {
    return text.toString();
  }

  public final void setText(String s)
  {
    text = new StringBuffer(s);
    // Forgets the multi-tap key, so the next press appends instead of replacing a character of the
    // new text.
    lastKey = -1;
  }

  public final void keyPressed(int key)
  {
    long now = System.currentTimeMillis();
    // 16 is the delete code; VirtualKeyboard sends it for its backspace key.
    if (key == 16)
    {
      if (text.length() > 0)
      {
        text.setLength(text.length() - 1);
      }
      lastKey = -1;
    }
    else if (key >= 0 && key <= 9)
    {
      if (mode == 1)
      {
        append((char)('0' + key));
      }
      else if (key == lastKey && now - lastKeyTime < REPEAT_PAUSE)
      {  // repeated press: the next letter of the key replaces the last one
        // Pressing 2 three times within a second types 'a', then replaces it with 'b', then 'c'. A
        // fourth press gives '2' and a fifth wraps back to 'a', since "abc2" has four letters.
        letterIndex = (letterIndex + 1) % KEY_LETTERS[key].length();
        text.setCharAt(text.length() - 1, KEY_LETTERS[key].charAt(letterIndex));
      }
      else if (append(KEY_LETTERS[key].charAt(0)))
      {
        // A run starts only when the append succeeded. On a full field, append has left lastKey at
        // -1, so a quick repeat tries to append again rather than replacing the last character.
        letterIndex = 0;
        lastKey = key;
      }
    }
    else if (key >= 32 && (mode == 0 || key >= '0' && key <= '9'))
    {
      // In digit mode only '0'..'9' pass. Codes 10–15, 17–31 and negative codes are ignored,
      // though they still reset lastKeyTime below.
      append((char)key);
    }
    lastKeyTime = now;
  }

  private boolean append(char c)
  {
    // Any append ends a multi-tap run; keyPressed sets lastKey again only when it starts a new
    // one.
    lastKey = -1;
    if (text.length() >= maxLength)
    {
      return false;
    }
    text.append(c);
    return true;
  }

  public final void pointerPressed(int px, int py)
  {
    if (px >= x && px < x + width && py >= y && py < y + height)
    {
      focused = true;
    }
  }

  public final void focus()
  {
    focused = true;
  }

  public final void update()
  {
    blink++;
    if (System.currentTimeMillis() - lastKeyTime >= REPEAT_PAUSE)
    {
      lastKey = -1;
    }
  }
}
