/*
 * Holds fixed game tables as static fields: four two-value start entries, two three-value speed
 * tables, twenty four-value pattern rows, and start and maximum triplets for four kinds. It also
 * provides a string splitter. Nothing else in the class changes these fields, so callers index the
 * shared arrays directly.
 */
package unnamed;

import java.util.Vector;

public final class GameConstants {
    private static char fieldSeparator = '\u0014';
    private static char recordSeparator = '\u0015';
    public static final short[][] startPositions = new short[][]{{0, 20}, {320, 20}, {320, 340}, {0, 340}};
    public static final byte[] speeds = new byte[]{2, 4, 5};
    public static final byte[] playerSpeeds = new byte[]{4, 6, 8};
    public static byte maxCount = 40;
    public static byte initialCount = 20;
    public static byte indexFirst = 0;
    public static byte typeOne = 1;
    public static byte typeTwo = 2;
    public static byte typeThree = 3;
    public static byte[][] patterns = new byte[][]{{3, 0, 0, 0}, {2, 1, 0, 0}, {1, 2, 0, 0}, {1, 1, 1, 0}, {0, 3, 0, 0}, {2, 0, 1, 0}, {0, 2, 1, 0}, {0, 1, 2, 0}, {2, 0, 0, 1}, {0, 2, 0, 1}, {1, 1, 0, 1}, {0, 1, 1, 1}, {0, 1, 0, 1}, {1, 0, 1, 1}, {0, 1, 1, 1}, {0, 0, 3, 0}, {0, 1, 1, 1}, {0, 0, 2, 1}, {0, 0, 1, 2}, {0, 0, 0, 3}};
    public static byte[] kindZeroStart = new byte[]{0, 2, 1};
    public static byte[] kindZeroMax = new byte[]{1, 3, 2};
    public static byte[] kindOneStart = new byte[]{0, 2, 1};
    public static byte[] kindOneMax = new byte[]{1, 4, 3};
    public static byte[] kindTwoStart = new byte[]{0, 3, 2};
    public static byte[] kindTwoMax = new byte[]{2, 5, 3};
    public static byte[] kindThreeStart = new byte[]{1, 3, 2};
    public static byte[] kindThreeMax = new byte[]{2, 6, 3};

    public GameConstants() {
    }

    /**
     * Splits on each literal occurrence of separator, not a pattern, and always appends the
     * remainder, so the result has at least one element: "a,,b" with "," gives {"a","","b"}, a
     * trailing separator yields a trailing empty string, and "" gives {""}.
     */
    public static String[] splitString(String text, String separator) {
        int index;
        Vector parts = new Vector();
        String rest = text;

        for(index = rest.indexOf(separator); index >= 0; index = rest.indexOf(separator)) {
            parts.addElement(rest.substring(0, index));
            rest = rest.substring(index + separator.length());
        }

        parts.addElement(rest);
        String[] result = new String[parts.size()];
        if (parts.size() > 0) {
            for(index = 0; index < parts.size(); ++index) {
                result[index] = (String)parts.elementAt(index);
            }
        }

        return result;
    }

    static {
        new StringBuffer().append("").append(fieldSeparator).toString();
        new StringBuffer().append("").append(recordSeparator).toString();
    }
}
