package Core;

import javax.microedition.lcdui.Canvas;

/** Starts Core.GMain once per JVM in MicroEmulator's Headless launcher and drives it through Display's events. */
public final class Midlet {
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--device",
            "org/microemu/device/large/device.xml", "--rms", "memory", "--propertiesjad",
            System.getProperty("midlet.jad", "bomb.jad"), "--impl", "sms.SmsOutbox", "Core.GMain"});
        waitUntil(() -> Display.instance != null && Display.instance.screen != null, 10000);
    }

    /** Starts the MIDlet and answers the start screens (sound off) until the main menu shows. */
    public static void startToMenu() throws Exception {
        start();
        waitFor(1);
        key(-7);
        waitFor(2);
    }

    /** Opens main menu item i (as shown, 0 = top) with two taps on it. */
    public static void openMenuItem(int i) throws InterruptedException {
        tap(80, 95 + 30 * i);
        tap(80, 95 + 30 * i);
    }

    /** A private field of an object of the program, read for a test's check. */
    public static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitUntil(Condition c, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!holds(c)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    private static boolean holds(Condition c) {
        try {
            return c.holds();
        } catch (Exception e) {
            return false;
        }
    }

    public static void waitFor(int screenId) throws InterruptedException {
        waitUntil(() -> Display.instance.screen != null && Display.instance.screen.id == screenId, 8000);
    }

    public static void ticks(int n) throws InterruptedException {
        Thread.sleep(n * 55L);
    }

    /** Device key code of a game action (Canvas.UP, FIRE, ...). */
    public static int action(int gameAction) {
        return Display.instance.getKeyCode(gameAction);
    }

    public static void key(int keyCode) throws InterruptedException {
        Display.instance.keyPressed(keyCode);
        ticks(2);
        Display.instance.keyReleased(keyCode);
    }

    public static void hold(int keyCode, int ticks) throws InterruptedException {
        Display.instance.keyPressed(keyCode);
        ticks(ticks);
        Display.instance.keyReleased(keyCode);
    }

    public static void fire() throws InterruptedException {
        key(action(Canvas.FIRE));
    }

    public static void tap(int x, int y) throws InterruptedException {
        Display.instance.pointerPressed(x, y);
        Display.instance.pointerReleased(x, y);
        ticks(2);
    }
}
