/*
 * Entry point: the first startApp records the instance, passes the MIDlet-Version property to
 * ScreenFactory, and makes a new Display current and starts it. Every startApp clears the paused
 * flag that pauseApp sets, and destroyApp stops the display and releases sound.
 */
package Core;

import javax.microedition.midlet.MIDlet;

import unnamed.ScreenFactory;

public final class GMain extends MIDlet
{
  public static GMain instance;
  private Display display;

  protected void startApp()
  {
    if (instance == null)
    {
      instance = this;
      ScreenFactory.version = getAppProperty("MIDlet-Version");
      display = new Display();
      javax.microedition.lcdui.Display.getDisplay(this).setCurrent(display);
      display.start();
    }
    Display.paused = false;
  }

  protected void pauseApp()
  {
    Display.paused = true;
  }

  public void destroyApp(boolean unconditional)
  {
    display.stop();
    SoundPlayer.instance.release();
    notifyDestroyed();
  }
}
