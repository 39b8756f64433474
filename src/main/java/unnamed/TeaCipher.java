/*
 * Enciphers and deciphers byte arrays with a 32-round TEA block cipher under a 128-bit key,
 * treating the data as big-endian int words. encrypt pads the data to whole 8-byte blocks, puts a
 * length word in front, enciphers each word pair and Base64-encodes the result. decrypt reverses
 * these steps and uses the length word to drop the padding. packBytes and unpackBytes convert
 * between bytes and words, and decipherBlocks undoes the round function.
 */
package unnamed;

public final class TeaCipher {
    private int[] key = new int[4];

    public TeaCipher() {
        byte[] keyBytes;
        if ((keyBytes = "REPLACE_WITH_KEY".getBytes()) == null) {
            throw new RuntimeException("Invalid key: Key was null");
        } else if (keyBytes.length < 16) {
            throw new RuntimeException("Invalid key: Length was less than 16 bytes");
        } else {
            int p = 0;

            for(int i = 0; i < 4; ++i) {
                // Each key word is built from four bytes in little-endian order, unlike the
                // big-endian data words, and bytes past the sixteenth are ignored.
                this.key[i] = keyBytes[p++] & 255 | (keyBytes[p++] & 255) << 8 | (keyBytes[p++] & 255) << 16 | (keyBytes[p++] & 255) << 24;
            }

        }
    }

    public TeaCipher(byte[] keyBytes) {
        if (keyBytes == null) {
            throw new RuntimeException("Invalid key: Key was null");
        } else if (keyBytes.length < 16) {
            throw new RuntimeException("Invalid key: Length was less than 16 bytes");
        } else {
            int p = 0;

            for(int i = 0; i < 4; ++i) {
                this.key[i] = keyBytes[p++] & 255 | (keyBytes[p++] & 255) << 8 | (keyBytes[p++] & 255) << 16 | (keyBytes[p++] & 255) << 24;
            }

        }
    }

    // The first word holds the plain length; the enciphered words are returned Base64-encoded.
    public final byte[] encrypt(byte[] data) {
        // Rounds up to whole 8-byte blocks of two words each, so 10 bytes give 2 blocks, or 4
        // words, and the length word makes 5.
        int wordCount = (data.length / 8 + (data.length % 8 == 0 ? 0 : 1)) * 2;
        int[] words;
        (words = new int[wordCount + 1])[0] = data.length;
        packBytes(data, words, 1);
        int[] blocks = words;
        TeaCipher cipher = this;

        // Starting at 1 leaves the length word unenciphered.
        for(int b = 1; b < blocks.length; b += 2) {
            int rounds = 32;
            int v0 = blocks[b];
            int v1 = blocks[b + 1];
            int sum = 0;

            while(rounds-- > 0) {
                sum -= 1640531527;
                v0 += ((v1 << 4) + cipher.key[0] ^ v1) + (sum ^ v1 >>> 5) + cipher.key[1];
                v1 += ((v0 << 4) + cipher.key[2] ^ v0) + (sum ^ v0 >>> 5) + cipher.key[3];
            }

            blocks[b] = v0;
            blocks[b + 1] = v1;
        }

        data = unpackBytes(words, 0, words.length << 2);
        return Base64.encode(data).getBytes();
    }

    public final byte[] decrypt(byte[] data) {
        byte[] decoded = Base64.decode(new String(data));
        int[] words = new int[decoded.length / 4];
        packBytes(decoded, words, 0);
        decipherBlocks(words);
        // Word 0 holds the plain length, which trims the zero padding of the last block.
        decoded = unpackBytes(words, 1, words[0]);
        return decoded;
    }

    private void decipherBlocks(int[] blocks) {
        for(int b = 1; b < blocks.length; b += 2) {
            int rounds = 32;
            int v0 = blocks[b];
            int v1 = blocks[b + 1];
            // Starts at the sum encrypt reaches after 32 rounds and steps it back, updating v1
            // before v0 to invert each round.
            int sum = -957401312;

            while(rounds-- > 0) {
                v1 -= ((v0 << 4) + this.key[2] ^ v0) + (sum ^ v0 >>> 5) + this.key[3];
                v0 -= ((v1 << 4) + this.key[0] ^ v1) + (sum ^ v1 >>> 5) + this.key[1];
                sum -= -1640531527;
            }

            blocks[b] = v0;
            blocks[b + 1] = v1;
        }

    }

    private static void packBytes(byte[] src, int[] dest, int start) {
        int index = start;
        int shift = 24;
        dest[start] = 0;

        for(int i = 0; i < src.length; ++i) {
            dest[index] |= (src[i] & 255) << shift;
            if (shift == 0) {
                shift = 24;
                ++index;
                // Each word is built by OR, so it is cleared first, and the guard stops the
                // clearing from running past the end once the final word fills.
                if (index < dest.length) {
                    dest[index] = 0;
                }
            } else {
                shift -= 8;
            }
        }

    }

    private static byte[] unpackBytes(int[] src, int start, int length) {
        byte[] result = new byte[length];
        int byteIndex = 0;
        int index = start;

        for(int i = 0; i < result.length; ++i) {
            // Takes the high byte first, so 0x11223344 yields 0x11, 0x22, 0x33, 0x44.
            result[i] = (byte)(src[index] >> 24 - byteIndex * 8);
            if (++byteIndex == 4) {
                byteIndex = 0;
                ++index;
            }
        }

        return result;
    }
}
