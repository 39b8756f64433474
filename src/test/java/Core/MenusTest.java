/*
 * Drives the main menu of the one shared MIDlet. The class starts it once, and every test ends by
 * waiting for screen 2, the main menu that startToMenu also reaches, so each test starts there
 * whatever order JUnit picks. The quick save and high score tests write records through
 * Display.instance.dataStream before opening a menu item, then read the screens' private fields by
 * reflection.
 */
package Core;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.HighScoreScreen;

/** The main menu, options, high scores, about. */
public class MenusTest {
    @BeforeClass
    public static void toMenu() throws Exception {
        Midlet.startToMenu();
    }

    @Test
    public void withoutSavedDataTheMenuHidesContinueAndLoadGame() throws Exception {
        // With Continue and Load game hidden, item 0 must open screen 18 and item 1 screen 7, the
        // Options screen the other tests use; waitFor fails on a timeout, so these waits are the
        // test's checks.
        Midlet.openMenuItem(0);
        Midlet.waitFor(18);
        Midlet.key(-6);
        Midlet.waitFor(2);
        Midlet.openMenuItem(1);
        Midlet.waitFor(7);
        Midlet.key(-7);
        Midlet.waitFor(2);
    }

    /** Writes the quick save's state byte, then reopens the menu through Options (item optionsItem) and back. */
    static void quickSaveThenReopenMenu(byte state, int optionsItem) throws Exception {
        DataStream s = Display.instance.dataStream;
        s.open(true);
        s.writeHeader(98, (byte) 4);
        s.write(state);
        s.flush();
        Midlet.openMenuItem(optionsItem);
        Midlet.waitFor(7);
        Midlet.key(-7);
        Midlet.waitFor(2);
    }

    @Test
    public void aQuickSaveShowsContinue() throws Exception {
        // Continue is still hidden here, so Options is item 1; once Continue shows, Options moves
        // down to item 2, which the second call uses.
        quickSaveThenReopenMenu((byte) 0, 1);
        assertEquals(0, Midlet.field(Display.instance.screen, "hideFirstItem"));
        assertEquals(7, Midlet.field(Display.instance.screen, "itemCount"));
        quickSaveThenReopenMenu((byte) 3, 2);
        assertEquals("a finished game is no quick save", 1, Midlet.field(Display.instance.screen, "hideFirstItem"));
    }

    @Test
    public void optionsToggleTheSoundAndTheLanguage() throws Exception {
        // This holds only while sound is still off; the test turns it on and then off again, so it
        // leaves sound as it found it.
        assertFalse(SoundPlayer.instance.isEnabled());
        Midlet.openMenuItem(1);
        Midlet.waitFor(7);
        Midlet.fire();
        assertTrue(SoundPlayer.instance.isEnabled());
        Midlet.fire();
        assertFalse("a second press turns it off", SoundPlayer.instance.isEnabled());
        Midlet.key(Midlet.action(Canvas.DOWN));
        Object before = Midlet.field(Display.instance.screen, "languageIndex");
        Midlet.fire();
        assertNotEquals(before, Midlet.field(Display.instance.screen, "languageIndex"));
        Midlet.key(-7);
        Midlet.waitFor(2);
    }

    @Test
    public void highScoresListTheSavedRankingInOrder() throws Exception {
        DataStream s = Display.instance.dataStream;
        s.open(true);
        // Seven name and score pairs: i = 0, 1, 2 give P0 900, P1 800 and P2 700, and the rest an
        // empty name and 0, which scores[3] checks.
        for (int i = 0; i < 7; i++) {
            s.write(i < 3 ? "P" + i : "");
            s.write(i < 3 ? 900 - i * 100 : 0);
        }
        s.flush();
        Midlet.openMenuItem(2);
        Midlet.waitFor(8);
        assertEquals("P0", HighScoreScreen.names[0]);
        assertEquals(800, HighScoreScreen.scores[1]);
        assertEquals("P2", HighScoreScreen.names[2]);
        assertEquals(0, HighScoreScreen.scores[3]);
        Midlet.tap(Display.screenWidth - 20, Display.screenHeight - 10);
        Midlet.waitFor(2);
    }

    @Test
    public void aboutShowsTheVersionFromTheJadAndFirePauses() throws Exception {
        Midlet.openMenuItem(4);
        Midlet.waitFor(10);
        String[][] lines = (String[][]) Midlet.field(Display.instance.screen, "wrappedLines");
        assertEquals("Phiên bản 1.0.0", lines[0][0]);
        Midlet.fire();
        int y = (Integer) Midlet.field(Display.instance.screen, "scrollY");
        // Five ticks of 55 ms each; while paused, scrollY must stay put, and after the second fire
        // it must decrease.
        Midlet.ticks(5);
        assertEquals(y, Midlet.field(Display.instance.screen, "scrollY"));
        Midlet.fire();
        Midlet.ticks(5);
        assertTrue((Integer) Midlet.field(Display.instance.screen, "scrollY") < y);
        Midlet.key(-7);
        Midlet.waitFor(2);
    }
}
