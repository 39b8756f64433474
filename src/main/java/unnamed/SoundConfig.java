/*
 * Holds a fixed table of four sounds, each a pair of file names, with its count and two selection
 * indexes.
 */
package unnamed;

public final class SoundConfig {
    public static final String[][] soundFiles;

    public static final byte soundCount;

    private static byte savedSoundIndex;

    public static byte soundIndex;

    public SoundConfig() {
    }

    static {
        soundFiles = new String[][]{{"background.mid", "background.mid"}, {"explosion.wav", "explosion.wav"}, {"click.mid", "click.mid"}, {"eat.wav", "eat.wav"}};
        // The count is taken from the table rows, so it follows any added row.
        soundCount = (byte)soundFiles.length;
        savedSoundIndex = soundIndex = 0;
    }
}
