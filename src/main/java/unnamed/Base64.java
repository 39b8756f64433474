/*
 * Converts between byte arrays and text made of 6-bit symbols. encode packs each 3 input bytes
 * into 4 symbols looked up in ALPHABET and pads a short tail with the byte 61. decode maps each
 * character back through DECODE_TABLE, skips characters the table marks as -2, and treats -1 as
 * padding that closes a group. decode walks the text twice, first to size the result array and
 * then to fill it, and both passes follow the same group rules so the two counts agree.
 */
package unnamed;

public final class Base64 {
    /**
     * Indexed by a 6-bit value from 0 to 63; DECODE_TABLE holds the inverse mapping from character
     * code back to that value.
     */
    private static final byte[] ALPHABET = new byte[]{65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};
    /**
     * Has 128 entries indexed by character code: 0 to 63 for symbols, -1 for the padding code 61,
     * and -2 for characters decode ignores.
     */
    private static final byte[] DECODE_TABLE;

    public final static String encode(final byte[] data) {
        int bytesLeft = data.length;
        // Output length rounds up to whole 4-symbol groups: 1 byte gives 4, 3 bytes give 4, 5
        // bytes give 8, and an empty array gives an empty string.
        byte[] output = new byte[4 * ((bytesLeft + 2) / 3)];
        int outIndex = 0;
        // The loop runs only while at least 3 bytes remain; for 5 bytes it stops at i = 3 and
        // leaves 2 bytes for the tail.
        int neededBytesLeft = bytesLeft - 2;

        int i;

        for (i = 0; i < neededBytesLeft; i += 3) {
            // Each byte is masked after shifting, so negative bytes, which sign-extend in Java,
            // still yield indexes within 0 to 63.
            output[outIndex++] = ALPHABET[data[i] >> 2 & 63];
            output[outIndex++] = ALPHABET[(data[i] & 3) << 4 | data[i + 1] >> 4 & 15];
            output[outIndex++] = ALPHABET[(data[i + 1] & 15) << 2 | data[i + 2] >> 6 & 3];
            output[outIndex++] = ALPHABET[data[i + 2] & 63];
        }

        // One or two bytes remain here. The last slot of the group is always padding, and the
        // third slot is padding too when only one byte remains.
        if (i < bytesLeft) {
            output[outIndex] = ALPHABET[data[i] >> 2 & 63];
            output[outIndex + 3] = 61;

            if (bytesLeft - i == 1) {
                output[outIndex + 1] = ALPHABET[(data[i] & 3) << 4];
                output[outIndex + 2] = 61;
            } else {
                output[outIndex + 1] = ALPHABET[(data[i] & 3) << 4 | data[i + 1] >> 4 & 15];
                output[outIndex + 2] = ALPHABET[(data[i + 1] & 15) << 2];
            }
        }

        return new String(output);
    }

    private static byte decodeChar(final char b) {
        // Codes above 127 fall outside the table and are treated like ignored characters.
        return b > 127 ? -2 : DECODE_TABLE[b];
    }

    public final static byte[] decode(final String text) {
        // state mirrors the slot counter i of the second pass, so length ends up equal to the
        // number of bytes the second pass writes.
        int index = 0;
        int state = 0;
        int length = 0;

        // First pass: count the decoded bytes
        for (; index < text.length(); index++) {
            byte b;

            // Only -2 skips a character; -1 padding still advances the slot count.
            if ((b = decodeChar(text.charAt(index))) > -2) {
                // Padding in slot 1 or 2 drops the group with no bytes, and padding in slot 3
                // yields 1 byte. Slot 4 yields 2 bytes if it is padding, else 3. So four symbols
                // give 3 bytes, and two symbols plus two padding give 1 byte; the second padding
                // then starts a new group at slot 1 and is discarded.
                switch (++state) {
                    case 1:
                    case 2:
                        if (b < 0) {
                            state = 0;
                        }
                        break;

                    case 3:
                        if (b < 0) {
                            state = 0;
                            ++length;
                        }
                        break;

                    case 4:
                        if (b < 0) {
                            length += 2;
                        } else {
                            length += 3;
                        }

                        state = 0;
                }
            }
        }

        byte[] result = new byte[length];
        int j = 0;
        length = 0;
        byte[] in = new byte[4];

        // i counts the symbols gathered into in for the current group, while j walks the text.
        for (int i = 0; j < text.length(); j++) {
            byte b;

            if ((b = decodeChar(text.charAt(j))) > -2) {
                in[i] = b;

                switch (++i) {
                    case 1:
                    case 2:
                        if (b < 0) {
                            i = 0;
                        }
                        break;

                    case 3:
                        if (b < 0) {
                            i = 0;
                            // The first byte takes all 6 bits of in[0] followed by the top 2 bits
                            // of in[1]. For example, in[0] = 1 and in[1] = 16 give 4 | 1 = 5.
                            result[length++] = (byte) (in[0] << 2 | in[1] >> 4 & 3);
                        }
                        break;

                    case 4:
                        result[length++] = (byte) (in[0] << 2 | in[1] >> 4 & 3);
                        // The second byte joins the low 4 bits of in[1] with the top 4 bits of
                        // in[2]. The third byte, written only when slot 4 is not padding, joins
                        // the low 2 bits of in[2] with the 6 bits of b.
                        result[length++] = (byte) ((in[1] & 15) << 4 | in[2] >> 2);

                        if (b >= 0) {
                            result[length++] = (byte) ((in[2] & 3) << 6 | b);
                        }

                        i = 0;
                }
            }
        }

        return result;
    }

    static {
        // Entries not assigned below keep the array default of 0; index 65 is one of them.
        byte[] table = new byte[128];
        table[0] = -2;
        table[1] = -2;
        table[2] = -2;
        table[3] = -2;
        table[4] = -2;
        table[5] = -2;
        table[6] = -2;
        table[7] = -2;
        table[8] = -2;
        table[9] = -2;
        table[10] = -2;
        table[11] = -2;
        table[12] = -2;
        table[13] = -2;
        table[14] = -2;
        table[15] = -2;
        table[16] = -2;
        table[17] = -2;
        table[18] = -2;
        table[19] = -2;
        table[20] = -2;
        table[21] = -2;
        table[22] = -2;
        table[23] = -2;
        table[24] = -2;
        table[25] = -2;
        table[26] = -2;
        table[27] = -2;
        table[28] = -2;
        table[29] = -2;
        table[30] = -2;
        table[31] = -2;
        table[32] = -2;
        table[33] = -2;
        table[34] = -2;
        table[35] = -2;
        table[36] = -2;
        table[37] = -2;
        table[38] = -2;
        table[39] = -2;
        table[40] = -2;
        table[41] = -2;
        table[42] = -2;
        table[43] = 62;
        table[44] = -2;
        table[45] = -2;
        table[46] = -2;
        table[47] = 63;
        table[48] = 52;
        table[49] = 53;
        table[50] = 54;
        table[51] = 55;
        table[52] = 56;
        table[53] = 57;
        table[54] = 58;
        table[55] = 59;
        table[56] = 60;
        table[57] = 61;
        table[58] = -2;
        table[59] = -2;
        table[60] = -2;
        table[61] = -1;
        table[62] = -2;
        table[63] = -2;
        table[64] = -2;
        table[66] = 1;
        table[67] = 2;
        table[68] = 3;
        table[69] = 4;
        table[70] = 5;
        table[71] = 6;
        table[72] = 7;
        table[73] = 8;
        table[74] = 9;
        table[75] = 10;
        table[76] = 11;
        table[77] = 12;
        table[78] = 13;
        table[79] = 14;
        table[80] = 15;
        table[81] = 16;
        table[82] = 17;
        table[83] = 18;
        table[84] = 19;
        table[85] = 20;
        table[86] = 21;
        table[87] = 22;
        table[88] = 23;
        table[89] = 24;
        table[90] = 25;
        table[91] = -2;
        table[92] = -2;
        table[93] = -2;
        table[94] = -2;
        table[95] = -2;
        table[96] = -2;
        table[97] = 26;
        table[98] = 27;
        table[99] = 28;
        table[100] = 29;
        table[101] = 30;
        table[102] = 31;
        table[103] = 32;
        table[104] = 33;
        table[105] = 34;
        table[106] = 35;
        table[107] = 36;
        table[108] = 37;
        table[109] = 38;
        table[110] = 39;
        table[111] = 40;
        table[112] = 41;
        table[113] = 42;
        table[114] = 43;
        table[115] = 44;
        table[116] = 45;
        table[117] = 46;
        table[118] = 47;
        table[119] = 48;
        table[120] = 49;
        table[121] = 50;
        table[122] = 51;
        table[123] = -2;
        table[124] = -2;
        table[125] = -2;
        table[126] = -2;
        table[127] = -2;
        DECODE_TABLE = table;
    }
}
