/*
 * JUnit checks on the Core layer, run in a started MIDlet with one Recorder screen shown for the
 * whole class. Recorder logs each key and pointer call that reaches it and types keys into its own
 * InputField, so the keyboard and button tests read their results from it. The tests share
 * Display's instance and its DataStream, so each positions and writes what it reads.
 */
package Core;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Core rules the screens rest on, in the running MIDlet. */
public class CoreRulesTest {
    /** A screen that records what Display and KeyState hand it, and types keys into a field. */
    static final class Recorder extends Screen {
        /**
         * Entries read "key 13", "pressed 3" or "released -1", in the order the calls arrived.
         */
        final List<String> events = new ArrayList<>();
        final InputField field = new InputField("", 8, 0);

        public void onKey(int key) {
            events.add("key " + key);
            field.keyPressed(key);
        }

        public void onPointerPressed(int id, int x, int y) {
            events.add("pressed " + id);
        }

        public void onPointerReleased(int id, int x, int y) {
            events.add("released " + id);
        }
    }

    static Recorder recorder;

    @BeforeClass
    public static void showRecorder() throws Exception {
        Midlet.start();
        recorder = new Recorder();
        // With keep false, the screen running before is unloaded and the Recorder becomes current.
        Display.instance.show(recorder, false);
    }

    @Test
    public void dataStreamRoundTripAtAnOffsetAndNeverWrittenBytes() {
        DataStream s = Display.instance.dataStream;
        assertTrue(s.open(true));
        // On a store that starts empty the first write grows the array to 3064 bytes of 0xFF
        // filler; the writes take 1+2+4+1 bytes, then the string with its two-byte length and
        // three-byte letter, then two 0xFF bytes for the null.
        s.writeHeader(3000, (byte) 4);
        s.write((byte) 7);
        s.write((short) -300);
        s.write(123456789);
        s.write(true);
        s.write("Nguyễn");
        s.write((String) null);
        s.flush();

        assertTrue(s.open(false));
        s.writeHeader(3000, (byte) 4);
        assertEquals(7, s.readByte());
        assertEquals(-300, s.readShort());
        assertEquals(123456789, s.readInt());
        assertTrue(s.readBoolean());
        assertEquals("Nguyễn", s.readString());
        assertNull(s.readString());
        // Right after the last write the bytes are either filler, read as length 0xffff, or past
        // the array; either way the result is null.
        assertNull("end of the data", s.readString());
        // Bytes 2990 to 2999 lie before the first write, so on a store that started empty they are
        // filler: a byte reads -1, the next four bytes as an int read -1, and the string length at
        // 2995 reads 0xffff.
        s.writeHeader(2990, (byte) 4);
        assertEquals("never written", -1, s.readByte());
        assertEquals(-1, s.readInt());
        assertNull(s.readString());

        s.writeHeader(3000, (byte) 4);
        s.write((byte) 9);
        // The byte 9 was never flushed, so reloading brings back the 7 stored earlier.
        assertTrue("open reloads what was flushed", s.open(false));
        s.writeHeader(3000, (byte) 4);
        assertEquals(7, s.readByte());
    }

    /** The first and last column that drawing leaves ink in, on a white 200x20 image. */
    static int[] inkColumns(java.util.function.Consumer<Graphics> draw) {
        // A newly created mutable image is white, so any pixel that is not white after drawing
        // counts as ink; the mask drops the alpha byte.
        Image image = Image.createImage(200, 20);
        draw.accept(image.getGraphics());
        int[] rgb = new int[200 * 20];
        image.getRGB(rgb, 0, 200, 0, 0, 200, 20);
        // If nothing is drawn the result stays {200, -1}.
        int first = 200, last = -1;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) != 0xffffff) {
                first = Math.min(first, i % 200);
                last = Math.max(last, i % 200);
            }
        }
        return new int[] {first, last};
    }

    @Test
    public void aWrappedCentredLineLiesWhereTheFontMeasuresIt() {
        BitmapFont font = Display.instance.smallFont;
        String text = "Lưu điểm không thành công";
        assertArrayEquals(inkColumns(g -> font.drawString(g, text, 100, 0, 2, 0)),
            inkColumns(g -> font.drawWrapped(g, text, 100, 0, 190, 2, 0)));
    }

    @Test
    public void keyStatePressReachesTheScreenAndCountsTicks() throws Exception {
        recorder.events.clear();
        KeyState.press(13);
        assertEquals("key 13", recorder.events.get(0));
        assertTrue(KeyState.isPressed((short) 13));
        Midlet.ticks(6);
        assertTrue(KeyState.holdTime((short) 13) >= 3);
        KeyState.release((short) 13);
        assertFalse(KeyState.isPressed((short) 13));
        KeyState.press(12);
        KeyState.press(18);
        // clear drops every held key at once, as a screen switch relies on.
        KeyState.clear();
        assertFalse(KeyState.isPressed((short) 12) || KeyState.isPressed((short) 18));
    }

    @Test
    public void keyTranslation() {
        Display d = Display.instance;
        assertEquals(19, d.gameKey(-6));
        assertEquals(20, d.gameKey(-7));
        assertEquals(16, d.gameKey(-8));
        assertEquals(12, d.gameKey(d.getKeyCode(Canvas.UP)));
        assertEquals(13, d.gameKey(d.getKeyCode(Canvas.DOWN)));
        assertEquals(14, d.gameKey(d.getKeyCode(Canvas.LEFT)));
        assertEquals(15, d.gameKey(d.getKeyCode(Canvas.RIGHT)));
        assertEquals(18, d.gameKey(d.getKeyCode(Canvas.FIRE)));
        assertEquals(1, d.gameKey(Canvas.KEY_NUM1));
        assertEquals('a', d.gameKey('a'));
        d.beginTextInput();
        assertEquals("number keys type digits in text input", 2, d.gameKey(Canvas.KEY_NUM2));
        d.endTextInput();
        // The expected value depends on whether this device also maps KEY_NUM2 to UP.
        assertEquals(d.getGameAction(Canvas.KEY_NUM2) == Canvas.UP ? 12 : 2, d.gameKey(Canvas.KEY_NUM2));
    }

    @Test
    public void inputFieldRules() {
        // Pressing key 2 three times steps to its third letter; key 3 starts a new letter; 'X'
        // fills the third and last place, so 'Y' is dropped; key 16, the code gameKey gives -8,
        // deletes the last letter.
        InputField text = new InputField("", 3, 0);
        text.keyPressed(2);
        text.keyPressed(2);
        text.keyPressed(2);
        assertEquals("repeated presses walk the key's letters", "c", text.getText());
        text.keyPressed(3);
        text.keyPressed('X');
        text.keyPressed('Y');
        assertEquals("max length", "cdX", text.getText());
        text.keyPressed(16);
        assertEquals("cd", text.getText());

        // Mode 1 keeps the digit game keys 0 and 9 and the char '7', and drops 'a'.
        InputField digits = new InputField("", 11, 1);
        digits.keyPressed(0);
        digits.keyPressed(9);
        digits.keyPressed('7');
        digits.keyPressed('a');
        assertEquals("digits only", "097", digits.getText());
    }

    @Test
    public void virtualKeyboardTypesIntoTheScreensField() {
        VirtualKeyboard k = new VirtualKeyboard();
        k.setBounds(-1, -1, -1, 185, (byte) 2);
        k.show(-1, -1, true);
        recorder.field.setText("");
        // The geometry the test expects: the keyboard sits at the bottom, 185 px high, with 30 px
        // outside the five key rows, ten keys wide. On a 240x320 screen that gives top 135, rows
        // of 31 px and keys 24 px wide.
        int top = Display.screenHeight - 185, rowHeight = (185 - 30) / 5, keyWidth = Display.screenWidth / 10;
        assertTrue(k.handlePointer(keyWidth / 2, top + rowHeight + rowHeight / 2));
        assertTrue(k.handlePointer(keyWidth * 9 + keyWidth / 2, top + 2 * rowHeight + rowHeight / 2));
        assertTrue(k.handlePointer(keyWidth / 2, top + rowHeight / 2));
        assertEquals("q typed, deleted, 1 typed", "1", recorder.field.getText());
        assertFalse("a tap above the keyboard hits nothing", k.handlePointer(10, top - 20));
        k.hide();
        assertFalse(k.handlePointer(keyWidth / 2, top + rowHeight / 2));
    }

    @Test
    public void buttonBarHandsTheIdUnderThePointer() throws Exception {
        ButtonBar.setButton(3, 100, 100, 50, 30, 0);
        recorder.events.clear();
        Midlet.drag(110, 110, 120, 120);
        Midlet.tap(10, 10);
        Midlet.drag(110, 110, 10, 10);
        // Tracing pointerReleased: the first drag stays on button 3, so it is released on 3; the
        // tap is not a drag, so it is released with -1; the last drag ends off the button, so no
        // release is logged.
        assertEquals("a drag off the button taps nothing",
            "[pressed 3, released 3, pressed -1, released -1, pressed 3]", recorder.events.toString());
    }
}
