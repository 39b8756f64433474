package Core;

import static org.junit.Assert.*;

import org.junit.Test;

/** Start with the prompt answered "off" by a tap on its cancel button (ButtonBar id 0, at the right). */
public class StartSoundOffTest {
    @Test
    public void cancelButtonAnswersSoundOff() throws Exception {
        Midlet.start();
        Midlet.waitFor(1);
        Midlet.tap(Display.screenWidth / 2, Display.screenHeight / 2);
        assertEquals("a tap off the buttons answers nothing", 1, Display.instance.screen.id);
        // Ten pixels in from the bottom-right corner is on the cancel button.
        Midlet.tap(Display.screenWidth - 10, Display.screenHeight - 10);
        Midlet.waitFor(0);
        assertFalse(SoundPlayer.instance.isEnabled());
        Midlet.waitFor(2);
    }
}
