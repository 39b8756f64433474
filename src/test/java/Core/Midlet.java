package Core;

import javax.microedition.lcdui.Canvas;

/** Starts Core.GMain once per JVM in MicroEmulator's Headless launcher and drives it through MicroEmulator's event thread. */
public final class Midlet {
    /**
     * This is set before the launch, so a second call never starts the MIDlet again. Later tests
     * go on from whatever screen earlier ones left.
     */
    private static boolean started;
    /** MicroEmulator's display: what it is handed goes through its event thread, as the window's keys and clicks do. */
    private static org.microemu.DisplayAccess events;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        // Record stores are kept in memory, so each JVM starts without saved data. The midlet.jad
        // property must be set before the first start to take effect.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--device",
            "org/microemu/device/large/device.xml", "--rms", "memory", "--propertiesjad",
            System.getProperty("midlet.jad", "bomb.jad"), "--impl", "sms.SmsOutbox", "Core.GMain"});
        waitUntil(() -> Display.instance != null && Display.instance.screen != null, 10000);
        // events stays null until start has run, so key, tap and handled need start first.
        events = org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess();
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
        // Items are 30 px apart from y 95, so item 2 is at y 155.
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
        // A condition that throws counts as not holding yet, for example while the screen is being
        // switched. It is polled every 20 ms.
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
        // One tick is taken as 55 ms, so 5 ticks sleep 275 ms.
        Thread.sleep(n * 55L);
    }

    /** Device key code of a game action (Canvas.UP, FIRE, ...). */
    public static int action(int gameAction) {
        return Display.instance.getKeyCode(gameAction);
    }

    /** Waits until the event thread has handled every event posted before (or the MIDlet has ended: its thread with it); fails when it is blocked. */
    static void handled() throws InterruptedException {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // Events posted before this are handled before the callback that counts the latch down.
        events.getDisplay().callSerially(done::countDown);
        // Once the MIDlet has ended, the latch may never count down, so that counts as done.
        waitUntil(() -> done.getCount() == 0 || !(Boolean) field(Display.instance, "running"), 5000);
    }

    public static void key(int keyCode) throws InterruptedException {
        hold(keyCode, 2);
    }

    public static void hold(int keyCode, int ticks) throws InterruptedException {
        // The press is handled before the wait begins, so the release always lands on a key the
        // program has seen down.
        events.keyPressed(keyCode);
        handled();
        ticks(ticks);
        events.keyReleased(keyCode);
        handled();
    }

    public static void fire() throws InterruptedException {
        key(action(Canvas.FIRE));
    }

    public static void tap(int x, int y) throws InterruptedException {
        drag(x, y, x, y);
    }

    /** Presses at (x1, y1), drags to (x2, y2) in steps a tick apart, releases there. */
    public static void drag(int x1, int y1, int x2, int y2) throws InterruptedException {
        events.pointerPressed(x1, y1);
        // A tap sends no drag events. A drag takes four even steps, so a drag from y 100 to 60
        // passes 90, 80, 70 and 60.
        for (int i = 1; i <= 4 && (x1 != x2 || y1 != y2); i++) {
            handled();
            ticks(1);
            events.pointerDragged(x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
        }
        events.pointerReleased(x2, y2);
        handled();
        ticks(2);
    }
}
