/*
 * One game played through the real menus and keys, with methods run in name order because each one
 * starts from the screen and game the one before left. It goes from a new game through a bomb's
 * damage and score, finishing a level, pause and continue, the sound item, quick save through Back
 * to menu, a named save and its reload, and score entry with ranking and SMS. Board changes made
 * from the test thread hold the Display lock, so they can't land between a tick and its paint.
 */
package Core;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.BombGame;
import unnamed.CharacterSelectScreen;
import unnamed.Ghost;
import unnamed.HighScoreScreen;
import unnamed.MainMenu;
import unnamed.PlayerRecord;

/** One game played in order: new game, play, pause, continue, save and load, score entry. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    @BeforeClass
    public static void toMenu() throws Exception {
        Midlet.startToMenu();
    }

    /** Puts an actor on a tile (its start position too). */
    static void place(Ghost g, int row, int col) {
        // Row 1, column 0 gives (0, 40): the rows start 20 px down.
        g.posX = g.prevX = (short) (col * 20);
        g.posY = g.prevY = (short) (row * 20 + 20);
    }

    /**
     * Clears the game's existing arrays in place instead of replacing them.
     */
    static void emptyBoard() {
        for (int r = 0; r < 17; r++) {
            for (int c = 0; c < 17; c++) {
                BombGame.tiles[r][c] = 12;
                BombGame.items[r][c] = 0;
            }
        }
        BombGame.bombs.removeAllElements();
    }

    static void pause() throws Exception {
        Midlet.key(-6);
        Midlet.waitFor(3);
    }

    /** Taps pause menu item i (0 Continue, 1 Sound, 2 Back to menu, 3 Save game, 4 Exit): selects it, then opens it. */
    static void pauseItem(int i) throws Exception {
        // Pause items are 30 px apart in a 150 px block centred on the screen; on a 320 px screen
        // item 2 is tapped at 85 + 60 + 15 = 160.
        int y = (Display.screenHeight - 150) / 2 + 30 * i + 15;
        // The first tap only selects the item unless it is already selected; the second opens it.
        if ((Byte) Midlet.field(Display.instance.screen, "selectedIndex") != i) {
            Midlet.tap(Display.screenWidth / 2, y);
        }
        Midlet.tap(Display.screenWidth / 2, y);
    }

    static byte[][] copy(byte[][] a) {
        byte[][] c = new byte[a.length][];
        for (int i = 0; i < a.length; i++) {
            // Each row is cloned, since cloning the outer array alone would share the rows with
            // the game.
            c[i] = a[i].clone();
        }
        return c;
    }

    @Test
    public void a_newGameStartsLevelOneWithTheChosenCharacter() throws Exception {
        Midlet.openMenuItem(0);
        Midlet.waitFor(18);
        Midlet.key(Midlet.action(Canvas.RIGHT));
        assertEquals(1, CharacterSelectScreen.selectedIndex);
        Midlet.key(-7);
        Midlet.waitFor(5);
        assertEquals(1, BombGame.level);
        assertEquals(0, BombGame.score);
        Ghost player = BombGame.actors[0];
        assertEquals(0, player.team);
        assertEquals(3, player.lives);
        int x = player.posX;
        // The player moves away from the left edge, so its x must change.
        Midlet.hold(Midlet.action(player.posX == 0 ? Canvas.RIGHT : Canvas.LEFT), 6);
        assertNotEquals("the arrows move the player", x, BombGame.actors[0].posX);
    }

    @Test
    public void b_aBombBurnsABlockKillsAComputerAndCostsThePlayerALife() throws Exception {
        Ghost player = BombGame.actors[0], computer = BombGame.actors[1];
        // The fire press happens under the same lock as the board setup, so the bomb lands on the
        // prepared board.
        synchronized (Display.instance) {
            emptyBoard();
            BombGame.score = 0;
            BombGame.tiles[0][1] = 3;   // breakable, right of the bomb
            BombGame.tiles[1][1] = 8;   // solid: the computer below the bomb can't leave
            BombGame.tiles[2][0] = 8;
            place(player, 0, 0);
            place(computer, 1, 0);
            BombGame.actors[2].alive = BombGame.actors[3].alive = false;
            Display.instance.keyPressed(Midlet.action(Canvas.FIRE));
        }
        Midlet.ticks(2);
        Display.instance.keyReleased(Midlet.action(Canvas.FIRE));
        assertEquals(1, BombGame.bombs.size());
        // The player must have lost one of its 3 lives and finished flashing before the board is
        // checked.
        Midlet.waitUntil(() -> BombGame.bombs.isEmpty() && player.lives == 2 && !player.flashing, 9000);
        assertEquals("the block burnt to floor", 12, BombGame.tiles[0][1]);
        assertEquals("+5 for the block, +200 for the computer", 205, BombGame.score);
        assertEquals(2, computer.lives);
        assertEquals("the player starts again where it started", 0, player.posX);
        assertEquals(20, player.posY);
    }

    @Test
    public void c_clearingTheLastComputerLeadsToTheNextLevel() throws Exception {
        int score = BombGame.score;
        synchronized (Display.instance) {
            for (int i = 1; i < 4; i++) {
                BombGame.actors[i].alive = false;
            }
        }
        Midlet.waitUntil(() -> BombGame.level == 2 && BombGame.state == 0, 15000);
        assertEquals(score + 1000 + 500, BombGame.score);
        assertTrue(BombGame.actors[1].alive);
    }

    @Test
    public void d_pauseThenContinueResumesTheSameGame() throws Exception {
        Screen game = Display.instance.screen;
        pause();
        // Pausing keeps the game as the pause screen's nextScreen, so Continue returns to the same
        // object.
        assertSame(game, Display.instance.screen.nextScreen);
        pauseItem(0);
        assertSame(game, Display.instance.screen);
    }

    @Test
    public void d_soundOnInThePauseMenuLeavesTheGameAnsweringKeys() throws Exception {
        pause();
        pauseItem(1);
        assertTrue(SoundPlayer.instance.isEnabled());
        Midlet.key(Midlet.action(Canvas.DOWN));
        assertEquals((byte) 2, Midlet.field(Display.instance.screen, "selectedIndex"));
        pauseItem(1);
        pauseItem(0);
        assertTrue(Display.instance.screen instanceof BombGame);
    }

    @Test
    public void e_backToMenuQuickSavesAndContinueRestoresTheGame() throws Exception {
        pause();
        int level = BombGame.level, score = BombGame.score;
        byte[][] tiles = copy(BombGame.tiles);
        short x = BombGame.actors[0].posX, y = BombGame.actors[0].posY;
        pauseItem(2);
        Midlet.waitFor(2);
        Midlet.openMenuItem(0);
        Midlet.waitFor(4);
        // Read under the lock, so the game loop can't change the values mid-check.
        synchronized (Display.instance) {
            assertEquals(level, BombGame.level);
            assertEquals(score, BombGame.score);
            assertArrayEquals(tiles, BombGame.tiles);
            assertEquals(x, BombGame.actors[0].posX);
            assertEquals(y, BombGame.actors[0].posY);
        }
    }

    @Test
    public void f_saveGameThenLoadGameRestoresThatSlot() throws Exception {
        pause();
        pauseItem(3);
        Midlet.key('A');
        Midlet.key('N');
        Midlet.fire();
        int score = BombGame.score;
        byte[][] tiles = copy(BombGame.tiles);
        pauseItem(0);
        Midlet.waitFor(4);
        // Changed after the save, so the load has to bring back the saved score and tiles.
        synchronized (Display.instance) {
            BombGame.score += 77;
            BombGame.tiles[5][5] = 3;
        }
        pause();
        pauseItem(2);
        Midlet.waitFor(2);
        Midlet.openMenuItem(2);
        Midlet.waitFor(16);
        assertEquals("AN", ((PlayerRecord) MainMenu.records.elementAt(0)).label);
        Midlet.fire();
        Midlet.waitFor(4);
        synchronized (Display.instance) {
            assertEquals(score, BombGame.score);
            assertArrayEquals(tiles, BombGame.tiles);
        }
    }

    @Test
    public void g_scoreEntryRanksTheNameAndSendsTheScoreBySms() throws Exception {
        DataStream s = Display.instance.dataStream;
        // Seven ranking entries are written from offset 0: A 2000, B 1250, C 500, then four empty
        // ones with 0. A score of 1234 sits between B and C, so it should land third and push C
        // down one.
        s.open(true);
        String[] names = {"A", "B", "C"};
        for (int i = 0; i < 7; i++) {
            s.write(i < 3 ? names[i] : "");
            s.write(i < 3 ? 2000 - i * 750 : 0);
        }
        s.flush();
        synchronized (Display.instance) {
            BombGame.score = 1234;
            // The player's death ends the game and leads to score entry.
            BombGame.actors[0].alive = false;
        }
        Midlet.waitFor(12);
        for (char c : "BINH".toCharArray()) {
            Midlet.key(c);
        }
        Midlet.fire();
        Midlet.waitUntil(() -> !sms.SmsOutbox.SENT.isEmpty(), 3000);
        String[] sent = sms.SmsOutbox.SENT.get(0);
        assertEquals("8785", sent[0]);
        assertTrue(sent[1].startsWith("BOMB HS0012 "));
        // Cleared first, so the check can't pass on a name left from before the read.
        HighScoreScreen.names[2] = null;
        unnamed.SaveManager.readRanking();
        assertEquals("B", HighScoreScreen.names[1]);
        assertEquals("BINH", HighScoreScreen.names[2]);
        assertEquals(1234, HighScoreScreen.scores[2]);
        assertEquals("C", HighScoreScreen.names[3]);
        Midlet.key(-6);
        Midlet.waitFor(2);
    }
}
