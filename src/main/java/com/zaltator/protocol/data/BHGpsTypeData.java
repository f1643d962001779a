/*
 * Reads a one-byte sport type from a message and keeps it, together with the counter n, in static
 * fields.
 */
package com.zaltator.protocol.data;

import com.zaltator.protocol.numbers.UInt8;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BHGpsTypeData {
    /**
     * Both fields are static, so every instance shares them: parseData or setN on one instance
     * changes what getSportType and getN return on all others.
     */
    public static int mSportType;
    public static int n;

    public BHGpsTypeData() {
    }

    public void parseData(byte[] data) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        mSportType = UInt8.toInt(byteBuffer.get());

        ((Buffer) byteBuffer).clear();
    }

    public int getSportType() {
        return mSportType;
    }

    public int getN() {
        return n;
    }

    public void setN(int n) {
        BHGpsTypeData.n = n;
    }
}
