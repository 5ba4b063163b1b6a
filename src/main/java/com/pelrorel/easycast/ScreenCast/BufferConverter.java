/*
 * Wraps a region of a byte array, or a fresh buffer, in a little-endian ByteBuffer, so the bytes
 * 01 00 00 00 read as 1 and not 16777216.
 */
package com.pelrorel.easycast.ScreenCast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Numbers of the control, video and audio streams, little-endian as the sender writes them.
 */
public final class BufferConverter {

    /**
     * Reads 4 bytes from offset. If fewer than 4 remain, wrap throws IndexOutOfBoundsException.
     */
    public static int bytesToInt(byte[] data, int offset) {
        return ByteBuffer.wrap(data, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    public static short bytesToShort(byte[] data, int offset) {
        return ByteBuffer.wrap(data, offset, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    public static long bytesToLong(byte[] data, int offset) {
        return ByteBuffer.wrap(data, offset, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }

    public static byte[] intToBytes(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }
}
