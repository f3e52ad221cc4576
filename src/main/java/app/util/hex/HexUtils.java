package app.util.hex;

/**
 * Utility class to simplify operations on binary hex values.
 */
public final class HexUtils {

    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Converts an array of bytes to a string containing the same bytes represented
     * as a sequence of two-digit uppercase hexadecimal numbers without separators.
     *
     * @param bytes the bytes to convert.
     * @return String representation of the array.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps negative bytes into 0..255, so -1 becomes "FF" instead of a
            // negative index.
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = HEX_DIGITS[v >>> 4];
            hexChars[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Expects an even length; an odd length throws StringIndexOutOfBoundsException on the last
     * pair. A non-hex character gives digit -1 and a wrong byte, not an error.
     */
    public static byte[] hexToBytes(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Maps a percentage in 0..100 onto a level in -30..+1, clamping values outside that range.
     *
     * @param percent 0..100
     * @return a value in -30..+1
     */
    public static int toLevel(int percent) {
        final int MAX_LEVEL = 1;
        // -30 .. +1 in discrete steps.
        int offset = MAX_LEVEL - 31;
        int total_steps = MAX_LEVEL - offset;

        if (percent <= 0) {
            return offset;
        }
        if (percent >= 100) {
            return MAX_LEVEL;
        }
        // Example: 50 percent gives 50 * 31 / 100 = 15, plus -30 is -15. Integer division rounds
        // toward zero.
        int level = (percent * total_steps / 100) + offset;

        return level;
    }

    /**
     * Same conversion and input rules as hexToBytes.
     */
    public static byte[] hexStringToBytes(String hexString) {
        byte[] data = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length(); i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }


}
