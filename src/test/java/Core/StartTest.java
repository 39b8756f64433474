package Core;

import static org.junit.Assert.*;

import org.junit.Test;

/** Start: logo splash, the sound prompt answered "on" with the left soft key, title splash, main menu. */
public class StartTest {
    @Test
    public void softKeyAnswersSoundOnAndReachesTheMainMenu() throws Exception {
        Midlet.start();
        // start returns as soon as a first screen exists, so the logo splash still shows here.
        assertEquals(17, Display.instance.screen.id);
        assertTrue("the fonts are loaded", Display.instance.largeFont.stringWidth("Bạn") > 0);
        Midlet.waitFor(1);
        Midlet.key(-6);
        Midlet.waitFor(0);
        assertTrue(SoundPlayer.instance.isEnabled());
        Midlet.waitFor(2);
    }
}
