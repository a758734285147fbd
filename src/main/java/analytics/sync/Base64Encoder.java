/*
 * Encodes bytes to standard Base64 characters with '=' padding, using lookup tables filled once in
 * the static initializer. DECODE_TABLE holds the inverse of ENCODE_TABLE.
 */
package analytics.sync;

public final class Base64Encoder {
    public static final char[] ENCODE_TABLE = new char[64];
    public static final byte[] DECODE_TABLE = new byte[128];

    public static char[] encode(byte[] data) {
        int inputLength = data.length;
        // outputLength is the unpadded character count and resultChars the padded one. For 1 input
        // byte they are 2 and 4, for 2 bytes 3 and 4, for 3 bytes both 4, and for empty input both
        // 0, giving an empty array.
        int outputLength = (inputLength * 4 + 2) / 3;
        int resultChars = (inputLength + 2) / 3 * 4;
        char[] chars = new char[resultChars];
        int index = 0;

        for (int i = 0; i < inputLength; ) {
            // A missing second or third byte in the final group counts as 0; the '=' tests below
            // hide the characters it would produce.
            int a = data[i++] & 255;
            int b = 0;
            if (i < inputLength) {
                b = data[i++] & 255;
            }
            int c = 0;
            if (i < inputLength) {
                c = data[i++] & 255;
            }

            int combined = a << 16 | b << 8 | c;
            // Each 24-bit group splits into four 6-bit indexes; % 64 on these non-negative values
            // keeps the low 6 bits.
            int c1 = (combined >>> 18) % 64;
            int c2 = (combined >>> 12) % 64;
            int c3 = (combined >>> 6) % 64;
            int c4 = combined % 64;
            char char1 = ENCODE_TABLE[c1];
            char char2 = ENCODE_TABLE[c2];
            // positions past the unpadded length are filled with '='
            char char3;
            if (index + 2 < outputLength) {
                char3 = ENCODE_TABLE[c3];
            } else {
                char3 = '=';
            }
            char char4;
            if (index + 3 < outputLength) {
                char4 = ENCODE_TABLE[c4];
            } else {
                char4 = '=';
            }

            chars[index++] = char1;
            chars[index++] = char2;
            chars[index++] = char3;
            chars[index++] = char4;
        }

        return chars;
    }

    static {
        int index = 0;

        for (char c = 'A'; c <= 'Z'; ++index) {
            ENCODE_TABLE[index] = c;
            c = (char) (c + 1);
        }

        for (char c = 'a'; c <= 'z'; ++index) {
            ENCODE_TABLE[index] = c;
            c = (char) (c + 1);
        }

        for (char c = '0'; c <= '9'; ++index) {
            ENCODE_TABLE[index] = c;
            c = (char) (c + 1);
        }

        ENCODE_TABLE[index] = '+';
        ENCODE_TABLE[index + 1] = '/';

        // ASCII codes outside the alphabet map to -1, and the 64 alphabet characters map to their
        // index.
        for (int i = 0; i < DECODE_TABLE.length; ++i) {
            DECODE_TABLE[i] = -1;
        }

        for (int i = 0; i < 64; ++i) {
            DECODE_TABLE[ENCODE_TABLE[i]] = (byte) i;
        }
    }
}
