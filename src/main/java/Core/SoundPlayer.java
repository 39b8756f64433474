/*
 * Keeps one lazily created media Player per configured sound, in an array sized by
 * SoundConfig.soundCount. playSound and resume start a sound, stopAll pauses every player, and
 * release frees them. playSound records the requested sound as the current one even while sound is
 * disabled, so toggleEnabled or resume can start it later. loadPlayer tears down any old player,
 * picks a content type from the file suffix, loads the file from the /sound/ resources, and
 * prepares the player at the stored volume.
 */
package Core;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import unnamed.SoundConfig;

public final class SoundPlayer
{
  public static SoundPlayer instance;
  private boolean enabled = false;
  private Player[] players = null;
  /**
   * A currentIndex of -1 means no sound has been requested yet.
   */
  private int volume = 100, currentIndex = -1, loopCount = 1;

  public SoundPlayer()
  {
    players = new Player[SoundConfig.soundCount];
  }

  /**
   * Turning sound on resumes the current sound only when isPaused is true and that sound is not
   * already started. Turning it off stops every player but keeps them loaded. Returns the new
   * state.
   */
  public final boolean toggleEnabled(boolean isPaused)
  {
    enabled = !enabled;
    if(enabled)
    {
      if (!isPaused)
      {
        return enabled;
      }
      if (isPlaying(currentIndex))
      {
        return enabled;
      }
      resume();
    }
    else
    {
      stopAll();
    }
    return enabled;
  }
  
  public final boolean isEnabled()
  {
    return enabled;
  }

  /**
   * Sets only the flag; no player is started or stopped.
   */
  public final void setEnabled(boolean e)
  {
    enabled = e;
  }

  private void loadPlayer(int i, int loopCount)
  {
    try
    {
      // Because the state is re-read after each step, a started player is stopped, deallocated and
      // closed in turn.
      if (players[i] != null)
      {
        try 
        {
          if(players[i].getState() == Player.STARTED)
          {
            players[i].stop();
          }
          if(players[i].getState() == Player.PREFETCHED)
          {
            players[i].deallocate();
          }
          if(players[i].getState() == Player.REALIZED || players[i].getState() == Player.UNREALIZED)
          {
            players[i].close();
          }
        }
        catch (Exception ee){ee.printStackTrace();}
        // The slot is cleared even if the teardown threw.
        players[i] = null;
        System.gc();
      }
      // SoundConfig.soundIndex chooses which file variant is used for every sound.
      String sFile = SoundConfig.soundFiles[i][SoundConfig.soundIndex];
      String type = "audio/x-wav";
      // For example, "hit.MID" gives "mid" and so audio/midi. An unknown suffix keeps the
      // audio/x-wav default.
      String suffix = sFile.substring(sFile.length() - 3).toLowerCase();
      if (suffix.equals("mid"))
      {
        type = "audio/midi";
      }
      else if (suffix.equals("mmf"))
      {
        type = "audio/x-smaf";
      }
      else if (suffix.equals("wav"))
      {
        type = "audio/x-wav";
      }
      else if(suffix.equals("mp3"))
      {
        type = "audio/mpeg";
      }
      InputStream in;
      // A missing resource leaves the slot null.
      if ((in = ((getClass())).getResourceAsStream("/sound/" + sFile)) == null)
      {
        return;
      }
      players[i] = Manager.createPlayer(in, type);
      // Realizing and prefetching now makes the later start quicker; steps already done are
      // skipped.
      if (players[i].getState() != Player.REALIZED)
      {
        players[i].realize();
      }
      if (players[i].getState() != Player.PREFETCHED)
      {
        players[i].prefetch();
      }
      ((VolumeControl)((Controllable)players[i]).getControl("VolumeControl")).setLevel(volume);
      // In MMAPI, a loop count of -1 repeats the sound indefinitely.
      players[i].setLoopCount(loopCount);
    }
    catch (MediaException me)
    {
      me.printStackTrace();
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
    catch (IllegalArgumentException iae)
    {  // no audio line for this type: the game goes on without the sound
      iae.printStackTrace();
    }
  }

  /**
   * A player that is already loaded is reused as it is, so the new loopCount takes effect only
   * when the player is first loaded.
   */
  public final void playSound(int i, int loopCount)
  {
    currentIndex = i;
    this.loopCount = loopCount;
    if (!enabled)
    {
      return;
    }
    if (isPlaying(i))
    {
      return;
    }
    if (players[i] == null)
    {
      loadPlayer(i, loopCount);
    }
    startSound(i);
  }
  
  public final void resume()
  {
    // This also covers the -1 index before any sound has been requested.
    if (!enabled || currentIndex < 0 || currentIndex >= SoundConfig.soundCount)
    {
      return;
    }
    // A released slot is reloaded through playSound with the saved loop count.
    if (players[currentIndex] == null)
    {
      playSound(currentIndex, loopCount);
    }
    else
    {
      startSound(currentIndex);
    }
  }

  public final void startSound(int i)
  {
    if (!enabled)
    {
      return;
    }
    // sounds 1 and 2 are not played on these devices
    if ((i == 1 || i == 2) && 
        (Display.deviceModel.indexOf("LG-GW305") != -1 ||
         Display.deviceModel.indexOf("NokiaE63") != -1 ||
         Display.deviceModel.indexOf("W705") != -1 ||
         Display.deviceModel.indexOf("S8300") != -1 ||
         Display.deviceModel.indexOf("S3653") != -1 ||
         Display.deviceModel.indexOf("S5620") != -1 ||
         Display.deviceModel.indexOf("GT505") != -1 ||
         Display.deviceModel.indexOf("T707") != -1 ||
         Display.deviceModel.indexOf("Nokia6300") != -1))
    {
      return;
    }

    try
    {
      if (players[i] != null)
      {
        players[i].start();
      }
      else
      {
        // This fallback loads with a loop count of 1, not the saved one.
        loadPlayer(i, 1);
        if (players[i] == null)
        {
          return;
        }
        players[i].start();
      }
    }
    catch (MediaException me)
    {
      me.printStackTrace();
    }
  }
  
  public final void stopAll()
  {
    for (int i = 0 ; i < SoundConfig.soundCount ; i++)
    {
      try
      {
        if (players[i] != null)
        {
          // Stopped players stay prefetched, so resume can start them again cheaply.
          players[i].stop();
        }
      }
      catch (MediaException me)
      {
        me.printStackTrace();
      }
    }
  }
  
  private boolean isPlaying(int i)
  {
    if (players[i] != null)
    {
      // Only the STARTED state counts; an empty slot is not playing.
      if (players[i].getState() == Player.STARTED)
      {
        return true;
      }
      return false;
    }
    return false;
  }

  public final void release()
  {
    try
    {
      // A MediaException from any stop is swallowed and ends the loop, so later players stay
      // loaded.
      for (int i = 0 ; i < SoundConfig.soundCount ; i++)
      {
        if (players[i] != null)
        {
          players[i].stop();
          players[i].close();
          players[i] = null;
        }
      }
      System.gc();
    }
    catch (MediaException me)
    {      
    }
  }

}
