/*
 * Counts, per key code, how many ticks a key has been held, with -1 meaning up. press sets 0 and
 * forwards the key to the current screen's onKey, tick advances each held key, and release sets it
 * back to -1. Codes outside 0..255 are still forwarded but never count as held.
 */
package Core;

public final class KeyState
{
  private static int[] holdTicks = new int[256];

  static
  {
    // Without this the zero-filled array would report every key as just pressed.
    clear();
  }

  public static void press(int key)
  {
    if (key >= 0 && key < holdTicks.length)
    {
      holdTicks[key] = 0;
    }
    if (Display.instance != null && Display.instance.screen != null)
    {
      Display.instance.screen.onKey(key);
    }
  }

  public static void release(short key)
  {
    if (key >= 0 && key < holdTicks.length)
    {
      holdTicks[key] = -1;
    }
  }

  public static boolean isPressed(short key)
  {
    return holdTime(key) >= 0;
  }

  public static int holdTime(short key)
  {
    return (key >= 0 && key < holdTicks.length) ? holdTicks[key] : -1;
  }

  public static void clear()
  {
    for (int i = 0 ; i < holdTicks.length ; i++)
    {
      holdTicks[i] = -1;
    }
  }

  static void tick()
  {
    for (int i = 0 ; i < holdTicks.length ; i++)
    {
      if (holdTicks[i] >= 0)
      {
        holdTicks[i]++;
      }
    }
  }
}
