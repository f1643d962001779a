package com.zaltator.protocol.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Base of the records the watch sends. Multi-byte fields are little-endian.
 */
public class BaseSportInfo {

    /**
     * Fills the fields from a payload; records without their own layout keep their values.
     */
    public void parseWithBytes(byte[] bytes) {
    }

    public static int getUint8(byte value) {
        return value & 0xFF;
    }

    public static int getUint16(short value) {
        return value & 0xFFFF;
    }

    public static byte toUint8(int value) {
        return (byte) (value & 0xFF);
    }

    public static short toShort(int value) {
        return (short) (value & 0xFFFF);
    }

    /**
     * Package-private: WeatherInfo, in another package, declares its own package-private one.
     */
    ByteBuffer createByteBuffer(byte[] bytes) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return byteBuffer;
    }
}
