package Core;

import static org.junit.Assert.*;

import org.junit.Test;

/** Exit on the main menu ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        Midlet.startToMenu();
        Midlet.openMenuItem(5);
        // Menu item 5 must stop the frame loop within 3 s.
        Midlet.waitUntil(() -> !(Boolean) Midlet.field(Display.instance, "running"), 3000);
    }
}
