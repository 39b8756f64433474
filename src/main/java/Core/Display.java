/*
 * A full-screen canvas that holds the current Screen, runs it from its own thread at about one
 * frame every 50 ms, and turns key and pointer events into calls on that screen. Screens come
 * either from ScreenFactory by id or ready made. switchTo either unloads the previous screen or
 * keeps it as the new one's nextScreen, then clears KeyState, hands the graphics to ScreenFactory
 * and calls onEnter. The loop and the key, pointer, resize and show methods synchronize on the
 * instance, so ticks and paints never interleave with input or screen switches. Static fields
 * publish the size, touch support, pause flag and instance to other classes.
 */
package Core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.ScreenFactory;

public final class Display extends GameCanvas implements Runnable
{  // the canvas that runs the screens
  public static int screenWidth = 0, screenHeight = 0;
  public static boolean touchScreen = false, paused = false;
  public static String deviceModel = "";
  public static Display instance = null;
  public DataStream dataStream = new DataStream();
  public BitmapFont largeFont = null, smallFont = null;
  public Screen screen = null;
  private boolean running = false, textInput = false, dragged = false;
  private int dragX, dragY, prevX, prevY;
  private long dragTime, prevTime;

  public Display()
  {
    // false leaves key events flowing to keyPressed and keyReleased instead of suppressing them.
    super(false);
    setFullScreenMode(true);
    instance = this;
    screenWidth = getWidth();
    screenHeight = getHeight();
    touchScreen = hasPointerEvents();
    String platform = System.getProperty("microedition.platform");
    deviceModel = (platform == null) ? "" : platform;
    if (SoundPlayer.instance == null)
    {
      SoundPlayer.instance = new SoundPlayer();
    }
    loadFonts();
  }

  public final void loadFonts()
  {
    largeFont = new BitmapFont("/font/large.fnt");
    smallFont = new BitmapFont("/font/small.fnt");
  }

  final void start()
  {
    // The first screen is shown before the loop thread starts, so the first tick already has a
    // screen.
    show((short) 17, false);
    running = true;
    new Thread(this).start();
  }

  final void stop()
  {
    running = false;
  }

  public final synchronized void show(short id, boolean keep)
  {
    Screen s = ScreenFactory.createScreen(id);
    if (s == null)
    {
      return;
    }
    s.id = id;
    s.relayout();
    endTextInput();
    Screen current = screen;
    screen = s;  // current while it loads: its loader threads check it
    s.onLoad();  // may begin the screen's text input
    // current was saved before screen was set to s, so keep and unload act on the previous screen,
    // not the new one.
    switchTo(current, s, keep);
  }

  public final synchronized void show(Screen s, boolean keep)
  {
    endTextInput();
    switchTo(screen, s, keep);
  }

  private void switchTo(Screen current, Screen s, boolean keep)
  {  // keep: the current screen stays loaded as s.nextScreen
    if (keep)
    {
      s.nextScreen = current;
    }
    else if (current != null && current != s)
    {
      // Showing the screen that is already current does not unload it.
      current.onUnload();
    }
    screen = s;
    // A key still held on the old screen must not carry over as held on the new one.
    KeyState.clear();
    ScreenFactory.setupGraphics(getGraphics());
    s.onEnter();
  }

  public final void beginTextInput()
  {
    textInput = true;
  }

  public final void endTextInput()
  {
    textInput = false;
  }

  public final void run()
  {
    Graphics g = getGraphics();
    while (running)
    {
      long start = System.currentTimeMillis();
      synchronized (this)
      {
        // An error thrown by a screen's tick or paint is printed and the loop keeps running.
        try
        {
          if (!paused && screen != null)
          {
            screen.onTick();
            KeyState.tick();
            g.setClip(0, 0, screenWidth, screenHeight);
            screen.paint(g);
          }
        }
        catch (Throwable t)
        {
          t.printStackTrace();
        }
      }
      flushGraphics();  // not under the lock: it waits for the event thread, which may be waiting for it
      // The wait fills the rest of the 50 ms frame: a 30 ms frame sleeps 20 ms, while a 48 ms one
      // still sleeps the 5 ms minimum.
      long wait = 50 - (System.currentTimeMillis() - start);
      try
      {
        Thread.sleep(wait > 5 ? wait : 5);
      }
      catch (InterruptedException e)
      {
      }
    }
  }

  final int gameKey(int keyCode)
  {  // device key code -> game key code
    if (keyCode == -6)
    {
      return 19;
    }
    if (keyCode == -7)
    {
      return 20;
    }
    if (keyCode == -8)
    {
      return 16;
    }
    // In text input digit keys are matched before game actions, so a digit key that is also a game
    // action types its digit; outside text input the game action wins.
    if (textInput && keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
    {
      return keyCode - Canvas.KEY_NUM0;
    }
    int action = 0;
    // getGameAction throws for codes that are not valid keys; action then stays 0 and matches no
    // case.
    try
    {
      action = getGameAction(keyCode);
    }
    catch (IllegalArgumentException e)
    {
    }
    switch (action)
    {
      case UP: return 12;
      case DOWN: return 13;
      case LEFT: return 14;
      case RIGHT: return 15;
      case FIRE: return 18;
    }
    if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
    {
      return keyCode - Canvas.KEY_NUM0;
    }
    // Other positive codes pass through unchanged ('a' gives 97); unmapped negative codes give -1,
    // which both key callbacks drop.
    return keyCode > 0 ? keyCode : -1;
  }

  protected final synchronized void keyPressed(int keyCode)
  {
    int key = gameKey(keyCode);
    if (key >= 0)
    {
      KeyState.press(key);
    }
  }

  protected final synchronized void keyReleased(int keyCode)
  {
    int key = gameKey(keyCode);
    if (key >= 0)
    {
      KeyState.release((short) key);
    }
  }

  protected final synchronized void pointerPressed(int x, int y)
  {
    ButtonBar.activeId = ButtonBar.buttonAt(x, y);
    ButtonBar.pressed = ButtonBar.activeId != -1;
    dragged = false;
    // Seeding both the latest and previous points with the press point makes a first drag report
    // its movement from where the press began.
    dragX = prevX = x;
    dragY = prevY = y;
    dragTime = prevTime = System.currentTimeMillis();
    if (screen != null)
    {
      screen.onPointerPressed(ButtonBar.activeId, x, y);
    }
  }

  protected final synchronized void pointerDragged(int x, int y)
  {
    dragged = true;
    prevX = dragX;
    prevY = dragY;
    prevTime = dragTime;
    dragX = x;
    dragY = y;
    dragTime = System.currentTimeMillis();
    if (ButtonBar.buttonAt(x, y) != ButtonBar.activeId)
    {
      ButtonBar.pressed = false;
    }
    if (screen != null)
    {
      screen.onPointerDragged(x, y);
    }
  }

  protected final synchronized void pointerReleased(int x, int y)
  {
    // Only a release on the button the press started on counts: pressed on 3 and released on 5
    // gives -1.
    int id = ButtonBar.buttonAt(x, y);
    if (id != ButtonBar.activeId)
    {
      id = -1;
    }
    ButtonBar.pressed = false;
    if (screen == null)
    {
      return;
    }
    // A handler may switch screens through show, which the same thread can re-enter; s keeps the
    // later calls on the screen that got the press.
    Screen s = screen;
    s.onPointerUp(x, y);
    if (dragged)
    {
      s.onPointerMoved(id, dragX, dragY, (int)(dragTime - prevTime), prevX, prevY);
    }
    if (!dragged || id != -1)
    {  // a drag released off its button taps nothing
      s.onPointerReleased(id, x, y);
    }
  }

  protected final synchronized void sizeChanged(int w, int h)
  {
    screenWidth = w;
    screenHeight = h;
    if (screen != null)
    {
      screen.relayout();
      screen.onLayout();
      // ButtonBar is emptied before onEnter runs again for the new size.
      ButtonBar.clear();
      screen.onEnter();
    }
  }

  protected final void hideNotify()
  {
    paused = true;
  }

  protected final void showNotify()
  {
    paused = false;
  }
}
