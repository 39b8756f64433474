/*
 * Turns a numeric screen id into a new Screen object and prepares a Graphics context for drawing.
 * createScreen builds a fresh instance on each call. Ids 4 to 6 share one game class that is given
 * the id, and ids 13 to 15 and any unknown id return null, so callers must check the result.
 */
package unnamed;

import Core.ButtonBar;
import Core.Screen;

import javax.microedition.lcdui.Graphics;

public final class ScreenFactory {
    public static String version;

    public static Screen createScreen(final short screenId) {
        Screen screen;

        switch (screenId) {
            case 0:
                screen = new SplashScreen2();
                break;

            case 1:
                screen = new SoundPromptScreen();
                break;

            case 2:
                screen = new MainMenu();
                break;

            case 3:
                screen = new PauseMenuScreen();
                break;

            case 4:
            case 5:
            case 6:
                // The id is passed on, so one class serves all three ids.
                screen = new BombGame(screenId);
                break;

            case 7:
            // Ids 7 and 11 both open the same options menu.
            case 11:
                screen = new OptionsMenu();
                break;

            case 8:
                screen = new HighScoreScreen();
                break;

            case 9:
                screen = new GameStoreScreen();
                break;

            case 10:
                screen = new CreditsScreen();
                break;

            case 12:
                screen = new ScoreEntryScreen();
                break;

            case 13:
            case 14:
            case 15:
            default:
                return null;

            case 16:
                screen = new LoadGameScreen();
                break;

            case 17:
                screen = new SplashScreen();
                break;

            case 18:
                screen = new CharacterSelectScreen();
                break;
        }

        return screen;
    }

    /**
     * Clears the button bar, then sets the current color on g, which later draws with g will use.
     */
    public static void setupGraphics(final Graphics g) {
        ButtonBar.clear();
        g.setColor(1179409);
    }
}
