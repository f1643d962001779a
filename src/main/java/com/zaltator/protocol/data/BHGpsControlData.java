/*
 * Decodes a GPS control message whose first byte is a flag (0 open, 1 stop, 2 cancel) and whose
 * optional second byte is a sport type; the is methods test that flag, and any other flag value
 * makes all three return false.
 */
package com.zaltator.protocol.data;

import com.zaltator.protocol.numbers.UInt8;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BHGpsControlData {

    private int mFlag;
    private int mSportType = 0;

    private static final int FLAG_GPS_OPEN = 0; // 打开gps
    private static final int FLAG_GPS_STOP = 1; // 停止gps
    private static final int FLAG_GPS_CANCEL = 2; // 取消gps


    public BHGpsControlData() {
    }

    public void parseData(byte[] data) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        mFlag = UInt8.toInt(byteBuffer.get());

        // A 1-byte message leaves mSportType at its previous value, initially 0; an empty array
        // makes the first get throw BufferUnderflowException.
        if (data.length > 1) {
            mSportType = UInt8.toInt(byteBuffer.get());
        }
        ((Buffer) byteBuffer).clear();
    }

    public boolean isOpenGps() {
        return mFlag == FLAG_GPS_OPEN;
    }

    public boolean isStopGps() {
        return mFlag == FLAG_GPS_STOP;
    }

    public boolean isCancel() {
        return mFlag == FLAG_GPS_CANCEL;
    }

    public int getSportType() {
        return mSportType;
    }
}
