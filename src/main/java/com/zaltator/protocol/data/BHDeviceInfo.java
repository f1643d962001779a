/*
 * Decodes the device identity reply: 5 bytes of model, 3 bytes of vendor data and a one-byte
 * version, read in that order.
 */
package com.zaltator.protocol.data;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BHDeviceInfo extends BaseSportInfo {


    /// 设备基本信息
    public String deviceName;
    public String macAddress;
    public byte[] dev_model = new byte[5];                  // 设备型号
    public byte[] factory =new byte[3];                    // 产商信息
    public int dev_version=1;                // 设备版本号


    @Override
    public void parseWithBytes(byte[] data) {

        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // Both arrays are filled in place, so the data must hold at least 9 bytes; a shorter array
        // makes ByteBuffer throw BufferUnderflowException, which this method does not catch.
        // deviceName and macAddress are not set here.
        byteBuffer.get(dev_model);
        new String(dev_model);

        byteBuffer.get(factory);

        int version = getUint8(byteBuffer.get());
        this.dev_version = version;

        ((Buffer) byteBuffer).clear();
    }
}
