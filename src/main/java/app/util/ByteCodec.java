package app.util;

/**
 * Little-endian ints, as the control and audio packets carry them.
 */
public final class ByteCodec {

    public static int readInt(int offset, byte[] bytes) {
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8 | (bytes[offset + 2] & 0xFF) << 16 | (bytes[offset + 3] & 0xFF) << 24;
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    public static byte[] toBytes(int value) {
        return intToBytes(value);
    }
}
