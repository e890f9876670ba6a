package de.rendavia.mticket.common;

/**
 * Conversions between byte arrays and hex strings.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /**
     * Two upper-case hex digits per byte, e.g. {0x0a, 0xff} gives "0AFF".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * Reads two hex digits per byte, either case; the length must be even.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
