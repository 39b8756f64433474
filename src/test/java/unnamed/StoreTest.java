package unnamed;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import Core.Display;
import Core.InputField;
import Core.Midlet;
import Core.ScrollView;

import sms.SmsOutbox;
import store.StoreServer;

/** The store against its server stand-in, started on a free port that the JAD's Store-URL names. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoreTest {
    static StoreServer server;

    @BeforeClass
    public static void openStore() throws Exception {
        // Port 0 lets the system choose a free port, which port() then reads back for the JAD.
        server = new StoreServer(0, Paths.get("stubs/store"));
        Path jad = Files.createTempFile("bomb", ".jad");
        Files.write(jad, new String(Files.readAllBytes(Paths.get("bomb.jad")), "UTF-8")
            .replaceAll("Store-URL: .*", "Store-URL: http://127.0.0.1:" + server.port() + "/store").getBytes("UTF-8"));
        // Midlet.start reads this property only on the JVM's first start, so the store reaches
        // this server only if no earlier test class in the run started the MIDlet.
        System.setProperty("midlet.jad", jad.toString());
        Midlet.startToMenu();
        Midlet.openMenuItem(3);
        Midlet.waitFor(9);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Reads a field of whatever screen is shown, so callers need the store screen up.
     */
    static Object store(String field) throws Exception {
        return Midlet.field(Display.instance.screen, field);
    }

    static int items(String list) throws Exception {
        return ((Vector) store(list)).size();
    }

    static void waitFor(Midlet.Condition c) throws Exception {
        Midlet.waitUntil(c, 8000);
    }

    /** Taps a key of the on-screen keyboard (docked at the bottom, lifted by lift). */
    static void tapKey(int row, int col, int cols, int rows, int lift) throws Exception {
        // The keyboard's top is 185 px above the bottom, raised by lift, and its rows + 1 equal
        // rows share 155 px. With rows 4, each row is 31 px, and row 4, the extra bottom row of 3
        // columns, holds Cancel (col 0) and Search (col 2). x is the middle of column col; on a
        // 240 px width with 10 columns, col 1 gives 24 + 12 = 36.
        int rowHeight = (185 - 30) / (rows + 1), top = Display.screenHeight - 185 - lift;
        Midlet.tap(col * Display.screenWidth / cols + Display.screenWidth / cols / 2, top + row * rowHeight + rowHeight / 2);
    }

    @Test
    public void a_theCatalogueTabsAndTheFirstTabsGamesWithIcons() throws Exception {
        // Eight items is one page, while maxMainItems 11 is the tab's total, which the server
        // sends after the page.
        waitFor(() -> items("mainItems") == 8);
        String[][] tabs = (String[][]) store("tabData");
        assertEquals(4, tabs.length);
        assertEquals("Hành động", tabs[0][1]);
        Object first = ((Vector) store("mainItems")).elementAt(0);
        assertEquals("Bom B", Midlet.field(first, "title"));
        assertEquals(11, store("maxMainItems"));
        // The icon starts as the shared default cover, compared by reference, until its download
        // replaces it.
        waitFor(() -> Midlet.field(first, "icon") != store("defaultCover"));
    }

    @Test
    public void aa_aTapAtTheTabRowsRightEdgeSelectsTheTabShownThere() throws Exception {
        Core.Screen store = Display.instance.screen;
        // 16 px under contentTop falls in the tab row.
        int y = (Short) store("contentTop") + 16;
        Midlet.tap(store.offsetX + store.width - 3, y);
        assertEquals(2, store("tabFocus"));
        Midlet.tap(store.offsetX + 30, y);   // the first tab shown, then the first tab
        Midlet.tap(store.offsetX + 30, y);
        // Waits until the first tab's list has reloaded its own first page, so b_ starts from
        // eight items headed by Bom B.
        waitFor(() -> (Integer) store("lastTab") == 0 && (Integer) store("refreshDelay") == 0 && items("mainItems") == 8
            && "Bom B".equals(Midlet.field(((Vector) store("mainItems")).elementAt(0), "title")));
    }

    @Test
    public void b_theListsEndLoadsTheNextPage() throws Exception {
        // Eight DOWN presses from item 0 go past the last of the eight loaded items, so the next
        // page loads and brings the list to 11.
        for (int i = 0; i < 8; i++) {
            Midlet.key(Midlet.action(Canvas.DOWN));
        }
        waitFor(() -> items("mainItems") == 11);
        // Ten UP presses, more than the eight DOWN presses, leave item 0 selected for ba_.
        for (int i = 0; i < 10; i++) {
            Midlet.key(Midlet.action(Canvas.UP));
        }
        assertEquals(0, store("selectedItem"));
    }

    /** The screen y of the middle of the tab list's item k, as the list now lies. */
    static int itemY(int k) throws Exception {
        ScrollView list = (ScrollView) store("list");
        // A row is itemHeight plus 10 px, and y is displayY plus the view top plus 3, then k rows
        // and half a row, less 5. With itemHeight 40, displayY 0 and view top 100, item 1 lies at
        // 100 + 3 + 50 + 25 − 5 = 173.
        int row = (Short) store("itemHeight") + 10;
        return (Integer) Midlet.field(list, "displayY") + list.getViewY() + 3 + k * row + row / 2 - 5;
    }

    @Test
    public void ba_aDragMovesTheListAndTapsNothing() throws Exception {
        Object list = store("list");
        int x = Display.screenWidth / 2, y = itemY(1), displayY = (Integer) Midlet.field(list, "displayY");
        // Drags 40 px up from item 1 in four steps; the move must neither select an item nor leave
        // the list view (viewState 0).
        Midlet.drag(x, y, x, y - 40);
        assertNotEquals(displayY, Midlet.field(list, "displayY"));
        assertEquals(0, store("selectedItem"));
        assertEquals((short) 0, store("viewState"));
        // Waits for the scroll to settle, when displayY reaches targetY, so itemY gives where the
        // items stay.
        waitFor(() -> Midlet.field(list, "displayY").equals(Midlet.field(list, "targetY")));
        int k = 1;   // the first item shown whole (the release's flick scrolls on by the drag's speed)
        // Takes the first item whose middle lies at least 10 px below the view top.
        while (itemY(k) < ((ScrollView) list).getViewY() + 10) {
            k++;
        }
        Midlet.tap(x, itemY(k));
        assertEquals(k, store("selectedItem"));
        // k UP presses bring the selection back to 0 for c_.
        for (int i = 0; i < k; i++) {
            Midlet.key(Midlet.action(Canvas.UP));
        }
    }

    @Test
    public void c_cancelTapsNothingThenSearchListsOnlyMatchingGames() throws Exception {
        // Key -6 shows the on-screen keyboard in the list view.
        Midlet.key(-6);
        tapKey(4, 0, 3, 4, 0);    // Cancel, over the list, before any search
        assertFalse((Boolean) Midlet.field(store("keyboard"), "shown"));
        assertEquals(0, store("selectedItem"));
        assertEquals((short) 0, store("viewState"));
        // The height is 11 loaded rows of itemHeight plus 10 px each.
        assertEquals("the list keeps its height", 11 * ((Short) store("itemHeight") + 10), ((ScrollView) store("list")).contentHeight);
        Midlet.key(-6);
        assertTrue((Boolean) Midlet.field(store("keyboard"), "shown"));
        tapKey(3, 1, 10, 4, 0);   // x
        tapKey(1, 2, 10, 4, 0);   // e
        tapKey(4, 2, 3, 4, 0);    // Search
        // Both are games whose title holds xe in any case, since the server matches lowercased
        // titles.
        waitFor(() -> items("searchItems") == 2);
        assertEquals("Xe Tăng 1990", Midlet.field(((Vector) store("searchItems")).elementAt(0), "title"));

        Midlet.key(-7);   // back to the tab's list
        // Taps inside the search field, 5 px below its top, then types qqq with each char sent as
        // its own key code.
        Midlet.tap(60, ((InputField) store("searchField")).y + 5);
        for (char c : "qqq".toCharArray()) {
            Midlet.key(c);
        }
        Midlet.key(-7);   // search
        // No title holds qqq, so the server answers R:0 and the screen shows its no-results text.
        waitFor(() -> "Không tìm thấy kết quả phù hợp".equals(store("statusText")));
        assertEquals(0, items("searchItems"));
        Midlet.key(-7);
        Midlet.key(-6);   // search mode off
        assertFalse((Boolean) store("inSearch"));
    }

    @Test
    public void d_detailScoresDownloadAndGift() throws Exception {
        // FIRE on the selected item opens its detail view (viewState 1), whose answer lists the
        // two pictures the image cache loads.
        Midlet.fire();
        waitFor(() -> ((short) 1) == (Short) store("viewState"));
        Object cache = store("imageCache");
        waitFor(() -> Midlet.field(cache, "images") != null);
        assertEquals(12040, Midlet.field(Midlet.field(cache, "owner"), "height"));
        assertEquals("Game đặt bom kinh điển với 20 màn chơi.", Midlet.field(cache, "status"));
        assertEquals(2, ((Object[]) Midlet.field(cache, "images")).length);

        Midlet.fire();
        // The second FIRE shows the scores, which the server sorts highest first; the third FIRE
        // returns to the detail.
        waitFor(() -> store("highScores") != null);
        String[][] scores = (String[][]) store("highScores");
        assertEquals("Minh", scores[0][1]);
        assertEquals("7100", scores[2][2]);
        Midlet.fire();
        waitFor(() -> ((short) 1) == (Short) store("viewState"));

        Midlet.key(-6);   // download
        // The first -6 fetches the SMS answer, whose number becomes the server label. The second
        // -6 sends DL BOMB there, recorded by the SmsOutbox handed to the launcher.
        waitFor(() -> "8785".equals(Midlet.field(store("server"), "label")));
        Midlet.key(-6);
        waitFor(() -> SmsOutbox.SENT.size() == 1);
        assertArrayEquals(new String[] {"8785", "DL BOMB"}, SmsOutbox.SENT.get(0));

        Midlet.key(-6);
        // The third -6 opens the gift view, viewState 3.
        waitFor(() -> ((short) 3) == (Short) store("viewState"));
        waitFor(() -> (Integer) Midlet.field(store("messageBox"), "state") == 0);
        Midlet.fire();    // gift: type the friend's number
        for (char c : "090123456".toCharArray()) {   // on the digits keypad
            // Digits 1 to 9 sit on a 3-column keypad lifted 30 px: d = c − '1', so '9' gives d =
            // 8, row 2, column 2. 0 sits in column 1 of a fourth row with 2 columns.
            int d = c - '1';
            if (c == '0') {
                tapKey(3, 1, 2, 4, 30);
            } else {
                tapKey(d / 3, d % 3, 3, 4, 30);
            }
        }
        // Nine digits are rejected with a message. Once it closes, a tenth digit, 7 (d = 6, row 2,
        // column 0), completes the number that the gift SMS carries.
        Midlet.fire();
        assertTrue(Midlet.field(store("messageBox"), "info").toString().startsWith("Số điện thoại không đúng!"));
        waitFor(() -> (Integer) Midlet.field(store("messageBox"), "state") == 0);
        tapKey(2, 0, 3, 4, 30);   // 7
        Midlet.fire();
        waitFor(() -> SmsOutbox.SENT.size() == 2);
        assertArrayEquals(new String[] {"8785", "DL BOMB 0901234567"}, SmsOutbox.SENT.get(1));
    }

    @Test
    public void e_backPlaysTheExitAnimationToTheMenu() throws Exception {
        // e_ sorts after da_ and finds the detail view that d_ left.
        waitFor(() -> ((short) 1) == (Short) store("viewState"));
        Midlet.key(-7);
        waitFor(() -> ((short) 0) == (Short) store("viewState"));
        int selected = (Integer) store("selectedItem");
        Midlet.key(Midlet.action(Canvas.DOWN));
        assertEquals("after the gift the list answers keys", selected + 1, store("selectedItem"));
        Midlet.key(-7);
        // The second back, from the list, starts transition mode 6, which ends on the main menu.
        assertEquals(6, store("transitionMode"));
        Midlet.waitFor(2);
    }

    @Test
    public void da_theLoaderQueuesOneWaitingRequestAndSendsIt() throws Exception {
        HttpLoader loader = new HttpLoader(null);
        String base = "http://127.0.0.1:" + server.port() + "/store";
        // busy makes the loader treat a request as running; slot 0 of getUrls holds the running
        // URL and slot 1 the waiting one.
        loader.busy = true;
        HttpLoader.getUrls(loader)[0] = base + "/?ctrl=Scores&id=101";
        // A highscore URL equal to the running one leaves slot 1 empty, while a different one
        // fills it and stops the running request.
        loader.requestHighscore(1, (short) 2, "/?ctrl=Scores&id=101");
        assertEquals("the running highscore URL is not queued again", "", HttpLoader.getUrls(loader)[1]);
        loader.requestHighscore(1, (short) 2, "/?ctrl=Scores&id=102");
        assertEquals(base + "/?ctrl=Scores&id=102", HttpLoader.getUrls(loader)[1]);
        assertTrue("another highscore URL stops the running one", HttpLoader.isStopped(loader));

        // An image request rewrites its URL before queuing it and takes the waiting slot from the
        // highscore URL; the running request's type stays 0.
        loader.requestImage((short) 0, "http://h/icon1.gif?id=1");
        assertEquals("http://h/icon1.jpg?query=true%26id=1", HttpLoader.getUrls(loader)[1]);
        assertEquals("the running request stays a highscore request", 0, HttpLoader.getRequestType(loader));
        loader.requestImage((short) -1, base + "/icon2.png");
        assertEquals("a second image replaces the waiting one", base + "/icon2.png", HttpLoader.getUrls(loader)[1]);

        // the worker serves only the store screen: this test runs before e_ leaves it
        HttpWorker worker = new HttpWorker(loader);   // it finds the running request stopped
        // Once the stopped request is done, the worker sends the waiting one, and an empty slot 0
        // afterwards shows both were handled; join bounds the wait at 5 s.
        worker.start();
        worker.join(5000);
        assertEquals("the waiting request was sent too", "", HttpLoader.getUrls(loader)[0]);
    }
}
