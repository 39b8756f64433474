package Core;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text from a packed glyph resource. Characters without a glyph are skipped and take no
 * width.
 */
public final class BitmapFont
{
  public int cellSize = 0;
  private int fgColor = 0xff000000, borderColor = 0xffeeeeee;
  public boolean useBorder = false;
  private int glyphCount = 0;
  private char[] chars = null;
  private int[] pixelBuffer = null;
  private byte[] advances = null;
  private byte[][] bitmaps = null;
  private int depth = 1, rowShift = 0, pixelMask = 0, levelMask = 0, bitShift = 0;

  public BitmapFont(String resName)
  {
    load(resName);
  }
  
  /**
   * Resource layout, all little-endian: a 2-byte glyph count, a 1-byte cell size and a 1-byte
   * depth. Then each glyph has a 2-byte char, a 1-byte advance and its bitmap. Returns false if
   * the resource is missing or the stream ends early, leaving the font partly filled.
   */
  private boolean load(String resName)
  {
    int i, j;
    InputStream is;
    byte p[] = new byte [2];
    if (resName.charAt(0) != '/')
    {
      resName = "/" + resName;
    }
    try
    {
      if ((is = getClass().getResourceAsStream(resName)) == null)
      {
        return false;
      }
      if ((glyphCount = is.read()) == -1)
      {
        return false;
      }
      if ((i = is.read()) == -1)
      {
        return false;
      }
      glyphCount |= i << 8;
      chars = new char[glyphCount];
      advances = new byte[glyphCount];
      bitmaps = new byte[glyphCount][];
      if ((cellSize = is.read()) == -1)
      {
        return false;
      }
      // Holds glyphs up to twice the cell size wide.
      pixelBuffer = new int[(cellSize * cellSize) << 1];
      depth = is.read();
      rowShift = 4 - depth;
      // Depth 1 packs 8 one-bit pixels per byte. Any other depth packs 4 two-bit pixels per byte,
      // which is what allows the border level 2.
      if (depth == 1)
      {
        pixelMask = 0x07;
        levelMask = 0x01;
        bitShift = 0;
      }
      else
      {
        pixelMask = 0x03;
        levelMask = 0x03;
        bitShift = 1;
      }
      for (i = 0 ; i < glyphCount ; i++)
      {
        if ((j = is.read(p, 0, 2)) == -1)
        {
          return false;
        }
        chars[i] = (char)((p[0] & 0xff) | ((p[1] & 0xff) << 8));
        if ((j = is.read()) == -1)
        {
          return false;
        }
        advances[i] = (byte)j;
        // Bytes needed for advance*cellSize pixels, plus one. For example, advance 6, cell 12,
        // depth 1 gives 72 >> 3 = 9, so 10 bytes.
        j = 1 + ((advances[i] * cellSize) >> rowShift);
        bitmaps[i] = new byte[j];
        if ((j = is.read(bitmaps[i], 0, j)) == -1)
        {
          return false;
        }
      }
      is.close();
    }
    catch (Exception e)
    {
      return false;
    }
    return true;
  }
  
  private void setColor(int rgb)
  {
    fgColor = 0xff000000 | rgb;
  }

  /**
   * Pixels are row-major, advance wide and cellSize tall. Level 1 is foreground, level 2 is border
   * (only with useBorder) and any other level is transparent. Returns the advance, or 0 for an
   * unknown char.
   */
  private int drawChar(Graphics g, char c, int x, int y)
  {
    int i, pos, size, color;
    if ((i = findGlyph(c)) == -1)
    {
      return 0;
    }
    int[] buf = pixelBuffer;
    size = cellSize * advances[i];
    if (buf == null)
    {
      buf = new int [size];
    }
    for (pos = 0 ; pos < size ; pos++)
    {
      // For example, with depth 2 and pos 13 this reads byte 3 at shift (13 & 3) << 1 = 2.
      color = (bitmaps[i][pos >> rowShift] >> ((pos & pixelMask) << bitShift)) & levelMask;
      if (color == 1)
      {
        buf[pos] = fgColor | 0x0f000000;
      }
      else if (useBorder && color == 2)
      {
        buf[pos] = borderColor | 0x0f000000;
      }
      else
      {
        buf[pos] = 0x00000000;
      }
    }
    // the host's drawRGB neither clips nor blends (a clear pixel is drawn black): an image does both
    g.drawImage(Image.createRGBImage(buf, advances[i], cellSize, true), x, y, Graphics.LEFT | Graphics.TOP);
    return advances[i];
  }
  
  private int charAdvance(char c)
  {  // returns advance of a character
    int i, p;
    if ((i = findGlyph(c)) == -1)
    {
      return 0;
    }
    p = advances[i];
    return p;
  }
  
  /**
   * Binary search, so glyphs must be stored in ascending char order or lookups miss.
   */
  private int findGlyph(char c)
  {
    int i = 0, j = glyphCount - 1, k = 0;
    while (i <= j)
    {
      k = (i + j) >> 1;
      if (chars[k] == c)
      {
        return k;
      }
      else if (chars[k] < c)
      {
        i = k + 1;
      }
      else
      {
        j = k - 1;
      }
    }
    return -1;
  }

  /**
   * align 1 treats x as the right edge and 2 as the center; anything else is the left edge. The
   * extra 3 px after a space must match stringWidth and charsFitting so alignment and fitting
   * agree.
   */
  public final void drawString(Graphics g, String text, int x, int y, int align, int color)
  {
    int i;
    char c;
    if (text == null || text.length() == 0)
    {
      return;
    }
    if (align == 1)  // set x in case of right align
    {
      x -= stringWidth(text);
    }
    else if (align == 2)  // set x in case of center
    {
      x -= stringWidth(text) >> 1;
    }
    setColor(color);
    for (i = 0 ; i < text.length() ; i++)  // draw chars
    {
      c = text.charAt(i);
      drawChar(g, c, x, y);
      x += charAdvance(c);
      if (c == ' ')  // add extra space between words
      {
        x += 3;
      }
    }
  }
  
  public final void drawWrapped(Graphics g, String text, int x, int y, int width, int align, int color)
  {
    int i, j, xLine;
    char c;
    String[] line;
    System.out.println(text);
    setColor(color);
    if ((line = wrapLines(text, width)) == null)
    {
      return;
    }
    xLine = x;
    for (i = 0 ; i < line.length ; i++)
    {
      if (align == 1)  // set xLine in case of right align
      {
        xLine = x - stringWidth(line[i]);
      }
      else if (align == 2)  // set xLine in case of center
      {
        xLine = x - (stringWidth(line[i]) >> 1);
      }
      for (j = 0 ; j < line[i].length() ; j++)  // draw chars
      {
        c = line[i].charAt(j);
        drawChar(g, c, xLine, y);
        xLine += charAdvance(c);
        if (c == ' ')  // add extra space between words
        {
          xLine += 3;
        }
      }
      xLine = x;
      // Line height is a fixed 13 px whatever the cellSize.
      y += 13;
    }
  }

  public final int stringWidth(String text)
  {  // return width of a string
    int i, width = 0;
    char c;
    if (text == null || text.length() == 0)
    {
      return 0;
    }
    for (i = 0 ; i < text.length() ; i++)
    {
      c = text.charAt(i);
      width += charAdvance(c);
      if (c == ' ')  // add extra space between words
      {
        width += 3;
      }
    }
    return width;
  }

  /**
   * Prefixes "1" when cut and "0" when whole. Returns just "0" when nothing fits and null for
   * empty text.
   */
  public final String truncateMarked(String text, int width)
  {  // truncate string and return indicator in the beggining of string
    int trunc;
    if (text == null || text.length() == 0)
    {
      return null;
    }
    if ((trunc = charsFitting(text, width)) == 0)
    {
      return "0";
    }
    return new String(((trunc < text.length()) ? "1" : "0") + text.substring(0, trunc));
  }
  
  public final String truncateWithDots(String text, int width)
  {  // truncate string and replace last 3 chars by dots
    int trunc;
    if (text == null || text.length() == 0)
    {
      return null;
    }
    if ((trunc = charsFitting(text, width)) == 0)
    {
      return "";
    }
    // For example, if 10 chars fit, the result is the first 7 plus "...". When 3 or fewer fit,
    // they are cut without dots.
    if (trunc < text.length())
    {
      if (trunc > 3)
      {
        return new String(text.substring(0, trunc - 3) + "...");
      }
      else
      {
        return text.substring(0, trunc);
      }
    }
    else
    {
      return text;
    }
  }
  
  /**
   * text must not be null. A char ending exactly on width is kept. For example, with width 20 and
   * advances of 8, the third char reaches 24, so 2 is returned.
   */
  public final int charsFitting(String text, int width)
  {
    int i, textWidth;
    char c;
    for (i = textWidth = 0 ; i < text.length() && textWidth < width ; i++)
    {
      c = text.charAt(i);
      textWidth += charAdvance(c);
      if (c == ' ')  // add extra space between words
      {
        textWidth += 3;
      }
    }
    if (textWidth > width)  // the last char counted overflows
    {
      i--;
    }
    return i;
  }

  /**
   * Returns null for empty text. Lines break at width or at '\n'. The break character is dropped
   * and the next line's leading spaces are skipped.
   */
  public final String[] wrapLines(String text, int width)
  {
    int start, offs, length;
    String line = "";
    Vector lineVector;
    String[] lines;
    if (text == null || text.length() == 0)
    {
      return null;
    }
    lineVector = new Vector();
    length = text.length();
    start = offs = 0;
    // loop until end of paragraph
    while (true)
    {
      // build a line until it is too wide or an existing line break is reached
      if (stringWidth(line) < width && text.charAt(offs) != '\n')
      {
        // add char
        line += text.charAt(offs);
        // go on unless the last char was reached
        if ((++offs) != length)
        {
          continue;
        }
      }
      if (offs < length && text.charAt(offs) != ' ' && text.charAt(offs) != '\n')
      {
        int j = offs;
        // trim back to a space that follows a word
        while (offs != start && (text.charAt(offs - 1) == ' ' || text.charAt(offs) != ' '))
        {
          offs--;
        }
        if (offs == start)  // no spaces, set minimum length
        {
          offs = j;
        }
      }
      // add formatted line
      lineVector.addElement(text.substring(start, offs));
      // reached end of string: finish
      if (offs == length)
      {
        break;
      }
      // trim leading spaces on next iteration
      for (start = offs + 1 ; start < length && text.charAt(start) == ' ' ; start++)
        ;
      // if all leading are spaces, we're done
      if (start == length)
      {
        break;
      }
      offs = start;
      line = "";  // empty line buffer
    }
    lines = new String[lineVector.size()];
    for (int i = 0 ; i < lineVector.size() ; i++)
    {
      lines[i] = (String)lineVector.elementAt(i);
    }
    return lines;
  }

}
