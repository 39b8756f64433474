/*
 * JUnit checks on the game's rules, using one BombGame built for the class and a board rebuilt
 * before every test. The tests set BombGame's static fields directly and drive it by calling
 * onTick themselves, so each test starts from the same floor-only 17x17 board with the player at
 * the top-left tile and the three computers boxed in at the far corner. They cover saved state,
 * bomb placement, flames, the computers' moves, level start, item pickups and the score message.
 */
package Core;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Bomb;
import unnamed.BombGame;
import unnamed.Ghost;
import unnamed.MainMenu;
import unnamed.SaveManager;
import unnamed.TeaCipher;

/** The game's rules that play, pause, continue, saved games and score entry rest on, on a board set up by the test. */
public class GameRulesTest {
    static BombGame game;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Midlet.start();
        game = new BombGame(4);
    }

    @Before
    public void emptyBoard() {
        // New arrays for each test, so one test's changes can't leak into the next.
        BombGame.tiles = new byte[17][17];
        BombGame.items = new byte[17][17];
        for (byte[] row : BombGame.tiles) {
            java.util.Arrays.fill(row, (byte) 12);
        }
        BombGame.bombs = new Vector();
        BombGame.state = 0;
        BombGame.level = 1;
        BombGame.score = 0;
        // Positions map to tiles as x = column*20 and y = row*20 + 20, so (0, 20) is row 0, column
        // 0, and (320, 340) is row 16, column 16.
        BombGame.actors[0] = new Ghost((byte) 0, (short) 0, (short) 20, (byte) 0, (byte) 0, (byte) 3);
        for (int i = 1; i < 4; i++) {   // the computers sit walled in at the far corner
            BombGame.actors[i] = new Ghost((byte) i, (short) 320, (short) 340, (byte) i, (byte) 2, (byte) 0);
        }
        // With the tiles above and left of row 16, column 16 made solid, the computers there can't
        // move.
        BombGame.tiles[15][16] = BombGame.tiles[16][15] = 8;
    }

    @Test
    public void fullStateRoundTripFillsItsNineHundredNineteenBytes() {
        DataStream s = Display.instance.dataStream;
        s.open(true);
        s.writeHeader(97, (byte) 4);
        s.write((byte) 0x55);
        // The markers at 97 and 1017 are checked at the end, so the state may only use bytes 98 to
        // 1016, which is 919 bytes.
        s.writeHeader(1017, (byte) 4);
        s.write((byte) 0x66);
        s.flush();
        BombGame.level = 7;
        BombGame.score = 4321;
        BombGame.tiles[3][4] = 5;
        BombGame.items[3][4] = 2;
        BombGame.actors[2].lives = 1;
        BombGame.actors[0].posX = 60;
        // At (100, 120) the bomb lies at row 5, column 5.
        BombGame.spawnBomb((short) 100, (short) 120, (byte) 0, (byte) 3);
        assertTrue(SaveManager.sendFullState());

        // Resetting the board before loading means every checked value has to come from what was
        // stored.
        emptyBoard();
        assertTrue(SaveManager.receiveFullState());
        assertEquals(7, BombGame.level);
        assertEquals(4321, BombGame.score);
        assertEquals(5, BombGame.tiles[3][4]);
        assertEquals(2, BombGame.items[3][4]);
        assertEquals(1, BombGame.actors[2].lives);
        assertEquals(60, BombGame.actors[0].posX);
        assertEquals(1, BombGame.bombs.size());
        assertEquals(3, ((Bomb) BombGame.bombs.elementAt(0)).range);
        s.open(false);
        s.writeHeader(97, (byte) 4);
        assertEquals(0x55, s.readByte());
        s.writeHeader(1017, (byte) 4);
        assertEquals(0x66, s.readByte());
    }

    @Test
    public void bombsOnePerCellUpToTheActorsLimit() {
        assertEquals(1, BombGame.actors[0].bombCount);
        assertTrue(BombGame.canDeploy(0));
        assertTrue(BombGame.spawnBomb((short) 0, (short) 20, (byte) 0, (byte) 2));
        assertFalse("bomb limit", BombGame.canDeploy(0));
        BombGame.actors[0].bombCount = 2;
        // A second bomb in an occupied cell is refused even with the limit raised to 2.
        assertFalse("no two bombs in a cell", BombGame.spawnBomb((short) 0, (short) 20, (byte) 0, (byte) 2));
        assertTrue(BombGame.spawnBomb((short) 20, (short) 20, (byte) 0, (byte) 2));   // row 0, column 1
        assertFalse("nor where row and column differ", BombGame.spawnBomb((short) 20, (short) 20, (byte) 0, (byte) 2));
        assertTrue(BombGame.isCellFree(0, 0, (byte) 0));
        assertFalse("a computer can't walk onto a bomb", BombGame.isCellFree(0, 0, (byte) 1));
        ((Bomb) BombGame.bombs.elementAt(0)).timer = 71;
        assertFalse(BombGame.isCellFree(0, 0, (byte) 0));
    }

    @Test
    public void flameArmsStopAtSolidBlocksAndBurnOneBreakable() {
        // With the bomb at row 5, column 5: right stops before the solid block at column 7 (arm
        // 1); left takes column 4 and the breakable block at column 3 and goes no further (arm 2),
        // leaving column 2 untouched.
        BombGame.tiles[5][7] = 8;   // solid, two to the right
        BombGame.tiles[5][3] = 4;   // breakable, two to the left
        BombGame.tiles[5][2] = 4;
        BombGame.spawnBomb((short) 100, (short) 120, (byte) 1, (byte) 4);
        Bomb bomb = (Bomb) BombGame.bombs.elementAt(0);
        for (int i = 0; i < 61; i++) {
            game.onTick();
        }
        assertEquals("right", 1, bomb.flags[1]);
        assertEquals("left, into the first breakable", 2, bomb.flags[3]);
        assertEquals("up, to the range", 3, bomb.flags[0]);
        assertEquals("down, to the range", 3, bomb.flags[2]);
    }

    @Test
    public void aComputerFollowsItsWholeEscapeRouteFromItsBomb() {
        // A fixed seed makes the computer's random choices repeat on every run.
        BombGame.random = new java.util.Random(1);
        Ghost computer = BombGame.actors[1] = new Ghost((byte) 1, (short) 100, (short) 120, (byte) 1, (byte) 2, (byte) 0);
        BombGame.tiles[6][5] = 3;   // a breakable block below it is worth a bomb
        for (int i = 0; i < 20; i++) {
            game.onTick();
        }
        assertEquals(1, BombGame.bombs.size());
        assertEquals("one tile right...", 120, computer.posX);
        assertEquals("...then one up, out of the bomb's row", 100, computer.posY);
    }

    @Test
    public void aComputerDoesNotStepTowardsABombInItsRow() {
        // Directions number as in Bomb.flags above: 3 is left, towards the bomb at column 2, and 1
        // is right, away from it.
        BombGame.spawnBomb((short) 40, (short) 120, (byte) 1, (byte) 3);   // two tiles left of (5, 5)
        assertFalse(BombGame.isPathClear(100, 120, 3, (byte) 2));
        assertTrue(BombGame.isPathClear(100, 120, 1, (byte) 2));
    }

    @Test
    public void levelTwentysComputersStartAtTheirKindsSpeed() {
        BombGame.level = 19;
        game.onLoad();   // the game's images and level 19, as Display loads them
        BombGame.state = 2;
        game.tick = 0;
        for (int i = 0; i < 50; i++) {
            game.onTick();
        }
        assertEquals(20, BombGame.level);
        Ghost computer = BombGame.actors[1];
        assertEquals(3, computer.kind);
        assertEquals(1, computer.speedLevel);
        assertEquals(4, computer.speed);
    }

    @Test
    public void itemPickupsRaiseTheStatAndScore() {
        // (80, 80) is row 3, column 4. Each of the four pickups adds 50, the fourth too, although
        // lives stay at 3, giving 200.
        Ghost player = BombGame.actors[0];
        BombGame.items[3][4] = 1;
        player.moveTo(15, 80, 80);
        assertEquals("more bombs", 2, player.bombCount);
        assertEquals(0, BombGame.items[3][4]);
        assertEquals(50, BombGame.score);
        BombGame.items[3][5] = 2;
        player.moveTo(15, 100, 80);
        assertEquals("longer flames", 3, player.flameRange);
        player.lives = 2;
        BombGame.items[3][6] = 4;
        player.moveTo(15, 120, 80);
        assertEquals("a life", 3, player.lives);
        BombGame.items[3][7] = 4;
        player.moveTo(15, 140, 80);
        assertEquals("no more than 3 lives", 3, player.lives);
        assertEquals(200, BombGame.score);
    }

    @Test
    public void scorePayloadDecryptsWithItsKey() {
        BombGame.level = 4;
        String payload = MainMenu.buildPayload("AN", 1234);
        // Decrypting with the same key bytes must show the score, the level set above (4), the
        // label and the score again at the end.
        String plain = new String(new TeaCipher("CIPHER_KEY_HERE!".getBytes()).decrypt(payload.getBytes()));
        assertTrue(plain, plain.endsWith(",1234,4|AN|1234"));
    }
}
