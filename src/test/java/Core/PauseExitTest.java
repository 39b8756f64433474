/*
 * Plays from a new game into the pause menu, picks its exit item and waits until the MIDlet clears
 * its running flag. It then reopens the data stream and reads two bytes back, where 0 is the
 * running-game state.
 */
package Core;

import static org.junit.Assert.*;

import org.junit.Test;

/** Exit in the pause menu: the game is quick-saved, then the MIDlet ends. */
public class PauseExitTest {
    @Test
    public void exitQuickSavesAndEndsTheMidlet() throws Exception {
        Midlet.startToMenu();
        Midlet.openMenuItem(0);
        Midlet.waitFor(18);
        Midlet.key(-7);
        Midlet.waitFor(5);
        Midlet.key(-6);
        Midlet.waitFor(3);
        GameTest.pauseItem(4);
        Midlet.waitUntil(() -> !(Boolean) Midlet.field(Display.instance, "running"), 3000);
        DataStream s = Display.instance.dataStream;
        s.open(false);
        s.writeHeader(98, (byte) 4);
        assertEquals("the quick save holds the running game", 0, s.readByte());
        assertEquals(1, s.readByte());
    }
}
