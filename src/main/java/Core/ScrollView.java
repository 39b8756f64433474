/*
 * Scrolls content inside a viewport using two offsets. Input and scroll calls move and clamp a
 * target offset, and animate eases the displayed offset toward it on each tick. Offsets range from
 * minus the overflow up to 0. After setListener, content is top-aligned and the callback runs when
 * scrolling reaches the bottom, unless paused.
 */
package Core;

import javax.microedition.lcdui.Graphics;

public final class ScrollView
{
  private int scrollStep = 50, easeShift = 3, easeRound = 1 << easeShift;
  public int extraSpace = 30;
  public int contentWidth = 0, contentHeight = 0;
  private boolean clampBottom = false;
  public boolean pressed = false, paused = false;
  private int displayX = 0, displayY = 0, targetX = 0, targetY = 0;
  private int viewX = 0, viewY = 0, viewWidth = 0, viewHeight = 0;
  private int lastX = 0, lastY = 0;
  private Callback listener = null;
  private boolean fitsWidth = false, fitsHeight = false;
    
  /**
   * Only width is used. Easing uses shift 2.
   */
  public ScrollView(int width, int viewCount, int index)
  {
    contentWidth = width;
    contentHeight = 0;
    easeShift = 2;
    easeRound = 1 << easeShift;
  }  

  /**
   * Also turns on bottom clamping: content that fits stays at the top, height never counts as
   * fitting, and reaching the bottom fires the callback.
   */
  public final void setListener(Callback l)
  {
    clampBottom = true;
    listener = l;
  }

  /**
   * Sizes of 0 or less keep the current size. Content that fits is centered, so width 200 in 240
   * gives 20. Overflowing content is re-clamped only once a viewport already exists.
   */
  public final void setViewport(int x, int y, int w, int h)
  {
    if (w <= 0)
    {
      w = viewWidth;
    }
    if (h <= 0)
    {
      h = viewHeight;
    }
    if (contentWidth <= w)
    {
      targetX = displayX = (w - contentWidth) >> 1;
    }
    else if (viewWidth != 0)
    {
      viewWidth = w;
      scrollHorizontal(0);
    }
    if (contentHeight <= h)
    {
      targetY = displayY = (clampBottom) ? 0 : (h - contentHeight) >> 1;
    }
    else if (viewHeight != 0)
    {
      viewHeight = h;
      scrollVertical(0);
    }
    fitsWidth = (contentWidth <= w);
    fitsHeight = (!clampBottom && contentHeight <= h);
    viewX = x;
    viewY = y;
    viewWidth = w;
    viewHeight = h;
  }

  /**
   * recenter(0,0) sets the scrollable targets to 0, so this jumps to the top-left without easing.
   */
  public final void snapToTarget(int w, int h)
  {
    recenter(0, 0);
    displayX = targetX;
    displayY = targetY;
  }

  public final void centerView(int w, int h)
  {
    int rawX, rawY;
    if ((rawX = 0 - (viewWidth >> 1)) <= 0)
    {
      rawX = 0;
    }
    else
    {
      rawX = -rawX;
    }
    if ((rawY = 0 - (viewHeight >> 1)) <= 0)
    {
      rawY = 0;
    }
    else
    {
      rawY = -rawY;
    }
    recenter(rawX, rawY);
  }

  /**
   * Adding -target to the target makes the clamped result equal raw. Axes that fit are centered
   * instead.
   */
  private void recenter(int rawX, int rawY)
  {
    if (!fitsWidth)
    {
      scrollHorizontal(-targetX + rawX);
    }
    else
    {
      targetX = viewWidth - contentWidth >> 1;
    }
    if (!fitsHeight)
    {
      scrollVertical(-targetY + rawY);
    }
    else
    {
      targetY = clampBottom ? 0 : viewHeight - contentHeight >> 1;
    }
  }

  /**
   * Moves the span y..y+h into view with the least shift. With viewHeight 200, targetY -60, y 250
   * and h 30, d is 20 and targetY becomes -80.
   */
  public final void scrollTo(int y, int h)
  {
    int d;
    if (contentHeight > viewHeight)
    {
      if ((d = -targetY - y) > 0)
      {
        targetY += d;
      }
      else if ((d = y + h - (viewHeight - targetY)) > 0)
      {
        targetY -= d;
      }
    }
    if (!paused && listener != null && y + h >= contentHeight)
    {
      listener.execute();
    }
  }

  public final void scrollUp()
  {
    if (fitsHeight)
    {
      return;
    }
    scrollVertical(scrollStep);
  }
  
  public final void scrollDown()
  {
    if (fitsHeight)
    {
      return;
    }
    scrollVertical(-scrollStep);
  }
  
  /**
   * Each step is (gap + 2^shift) >> shift, so it is at least 1 and never overshoots. With shift 2,
   * gap 100 moves 26.
   */
  public final void animate()
  {
    if(Display.paused)
    {  // background: don't animate anything
      return;
    }
    if (!fitsWidth)
    {
      if (displayX < targetX)
      {
        displayX += (targetX - displayX + easeRound) >> easeShift;
      }
      else if (displayX > targetX)
      {
        displayX -= (displayX - targetX + easeRound) >> easeShift;
      }
    }
    if (!fitsHeight)
    {
      if (displayY < targetY)
      {
        displayY += (targetY - displayY + easeRound) >> easeShift;
      }
      else if (displayY > targetY)
      {
        displayY -= (displayY - targetY + easeRound) >> easeShift;
      }
    }
  }

  public final int getOffsetY()
  {
    return displayY + viewY;
  }

  public final void setOffsetY(int y)
  {
    targetY = y - viewY;
    scrollVertical(0);
    displayY = targetY;
  }

  public final int toLocalY(int y)
  {
    return y - (displayY + viewY);
  }

  public final int getViewY()
  {
    return viewY;
  }

  public final void clearListener()
  {
    listener = null;
  }

  /**
   * If both axes fit, a press anywhere counts.
   */
  public final void onPress(int x, int y)
  {
    pressed = fitsWidth && fitsHeight || x >= viewX && x <= viewX + viewWidth && y >= viewY && y <= viewY + viewHeight;
    if (!pressed)
    {
      return;
    }
    lastX = x;
    lastY = y;
    // When content is overscrolled, the target stays clamped so the content springs back.
    // Otherwise, freezing it at the display stops a glide.
    if(clampBottom && (displayY > 0 || displayY < -(contentHeight - viewHeight)))
    {
      return;
    }
    targetX = displayX;
    targetY = displayY;
  }
  
  public final void onDrag(int x, int y, int t, int prevX, int prevY)
  {
    int dx, dy;
    if (!pressed)
    {
      return;
    }
    dx = x - prevX;
    dy = y - prevY;
    // Flings only for t from 1 to 249. Distance scales by the integer 500/t, so t 100 and dy 10
    // give 50.
    if (t <= 0 || t >= 250 || Math.abs(dx) <= 1 && Math.abs(dy) <= 1)
    {
      return;
    }
    if (!fitsWidth)
    {
      scrollHorizontal(dx * (500 / t));
    }
    if (!fitsHeight)
    {
      scrollVertical(dy * (500 / t));
    }
  }
  
  public final void onMove(int x, int y)
  {
    if (!pressed)
    {
      return;
    }
    if (!fitsWidth)
    {
      scrollHorizontal((x - lastX));
      displayX = targetX;
    }
    if(!fitsHeight)
    {
      // The display follows the finger unclamped while the target is clamped, so animate pulls it
      // back.
      if (clampBottom) 
      {
        displayY += y - lastY;
        scrollVertical(displayY - targetY);
      }
      else
      {
        scrollVertical(y - lastY);
        displayY = targetY;
      }
    }
    lastX = x;
    lastY = y;
  }

  private void scrollVertical(int l)
  {
    int y;
    if ((y = targetY + l) > 0)
    {
      y = 0;
      targetY = y;
    }
    else if (y < -(contentHeight - viewHeight))
    {
      y = -(contentHeight - viewHeight);
      targetY = y;
      // Content shorter than the view makes the bound positive, so it is reset to 0.
      if (clampBottom)
      {
        if (targetY > 0)
        {
          targetY = 0;
        }
        if(!paused && listener != null && contentHeight > 0)
        {
          listener.execute();        
        }
      }
    }
    else
    {
      targetY = y;
    }
  }

  private void scrollHorizontal(int l)
  {
    int x;
    if ((x = targetX + l) > 0)
    {
      x = 0;
    }
    else if (x < -(contentWidth - viewWidth))
    {
      x = -(contentWidth - viewWidth);
    }
    targetX = x;
  }

  public final boolean isVisible(int y, int h)
  {
    return y + h > viewY && y < viewY + viewHeight;
  }

  public final void addExtraSpace()
  {
    paused = true;
    // The target follows only when it is already at the bottom. removeExtraSpace undoes this.
    if (contentHeight > viewHeight && targetY <= -(contentHeight - viewHeight))
    {
      targetY -= extraSpace;
    }
    contentHeight += extraSpace;
  }

  public final void removeExtraSpace()
  {
    paused = false;
    if (contentHeight > viewHeight  && targetY <= -(contentHeight - viewHeight))
    {
      targetY += extraSpace;
    }
    contentHeight -= extraSpace;
  }

  public final void clip(Graphics g)
  {
    g.setClip(viewX, viewY, viewWidth, viewHeight);
  }

  public final void clipTo(Graphics g, int x, int y, int w, int h)
  {
    // Width and height are cut at the viewport's far edges, measured from x and y. For a viewport
    // spanning 0..240, x 200 and w 100 give width 40.
    g.setClip(viewX < x ? x : viewX, viewY < y ? y : viewY, viewX + viewWidth < x + w ? viewX + viewWidth - x : w, viewY + viewHeight < y + h ? viewY + viewHeight - y : h);
  }

}
