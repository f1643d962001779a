/*
 * Builds the byte frames sent to the device and wraps each in a BHCommandHolder that also carries
 * an operation id, a callback and sometimes a responseType. There are two frame layouts. One is a
 * four-byte header of type, cmd, num and len followed by the payload. The other is type, cmd and a
 * two-byte big-endian sequence number followed by the payload. Payloads longer than
 * BHCommands.COMMAND_ATT_MTU are split into numbered packets, and the high bit of cmd set on the
 * final one marks the end. The builders keep no state between calls, so they can be called in any
 * order.
 */
package com.zaltator.protocol.core;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.interfaces.ICommandCallback;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * All members are static. Packet sizes depend on BHCommands.COMMAND_ATT_MTU as it stands when a
 * builder runs.
 */
public class BHCommandsFactory {
    /**
     * The len byte comes from the caller and is written as given, not derived from data.length.
     * Callers pass the payload size themselves, for example 8 for the connect payload and 1 for
     * one-byte payloads.
     */
    private static byte[] createOnePacket(byte type, byte cmd, byte num, byte len, byte[] data) {
        ByteBuffer buffer = ByteBuffer.allocate(4 + data.length);
        buffer.put(type);
        buffer.put(cmd);
        buffer.put(num);
        buffer.put(len);
        buffer.put(data);
        byte[] bs = buffer.array();
        ((Buffer) buffer).clear();
        return bs;
    }

    /**
     * ByteBuffer writes big-endian by default, so num 1 comes out as 0x00 0x01. This layout has no
     * separate length byte, and the frame is 4 + data.length bytes.
     */
    private static byte[] createOnePacket(byte type, byte cmd, short num, byte[] data) {
        ByteBuffer buffer = ByteBuffer.allocate(4 + data.length);
        buffer.put(type);
        buffer.put(cmd);
        buffer.putShort(num);
        buffer.put(data);
        byte[] bs = buffer.array();
        ((Buffer) buffer).clear();
        return bs;
    }

    /**
     * Splits data into MTU-sized slices, each framed with a two-byte sequence number. Empty data
     * gives count 0 and returns an empty list.
     */
    private static ArrayList<byte[]> createPackets(byte type, byte cmd, byte[] data) {
        int totalSize = data.length;
        // Worked example with a 20-byte MTU: 50 bytes give ceil(2.5) = 3 packets of 20, 20 and 10
        // bytes, numbered 1, 2 and 3.
        int count = (int) Math.ceil(totalSize / (double) BHCommands.COMMAND_ATT_MTU);
        ArrayList<byte[]> packets = new ArrayList<>();
        int index = 0;
        int offset = 0;
        int size;
        while (index < count) {
            // Addition binds tighter than the mask, so this is (index + 1) & 0xff. Sequence
            // numbers run 1 to 255 and then wrap to 0.
            short idx = (short) (index + 1 & 0xff);
            if (index == count - 1) {
                // last packet: remaining bytes, and the high bit of cmd marks the end
                size = totalSize & 0xff;
                // cmd is changed only on the final pass, so every earlier packet keeps the
                // caller's cmd value.
                cmd = (byte) (cmd | 0x80);
            } else {
                size = BHCommands.COMMAND_ATT_MTU;
            }
            byte[] dt = new byte[size];
            // offset and totalSize move together by each slice length, so the last slice starts
            // where the previous one ended.
            System.arraycopy(data, offset, dt, 0, dt.length);
            packets.add(createOnePacket(type, cmd, idx, dt));
            offset += dt.length;
            totalSize -= dt.length;
            index++;
        }
        return packets;
    }


    /**
     * The holder's operation id 1 equals the type byte 0x01.
     */
    static BHCommandHolder createConnectCMD(ICommandCallback callback) {
        byte[] data = createOnePacket((byte) 0x01, (byte) 0x5A, (byte) 0x81, (byte) 0x08, new byte[]{0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08});
        return BHCommandHolder.create((byte) 0x01, (byte) 0x5A, 1, data, callback);
    }

    static BHCommandHolder createSetSpeedCMD(byte state, ICommandCallback callback) {
        //0 为取消高数 1为开启高速
        byte[] data = createOnePacket((byte) 0x03, (byte) 0x0, (byte) 0x81, (byte) 0x01, new byte[]{state});
        // Any state other than 0x01 selects the Close id, while the packet still carries the raw
        // state byte.
        int opId = state == 0x01 ? BHCommands.OperationID_HighSpeed_Open : BHCommands.OperationID_HighSpeed_Close;
        return BHCommandHolder.create((byte) 0x03, (byte) 0x0, opId, data, callback);
    }

    static BHCommandHolder createUnbondDeviceCMD(ICommandCallback callback) {
        byte[] btPacket = BHDeviceInfoExtension.getUnbondBytes();
        // The payload length is cast to a byte for the len field, so lengths above 127 are stored
        // as negative byte values.
        byte[] data = createOnePacket((byte) 0x06, (byte) 0x0, (byte) 0x81, (byte) btPacket.length, btPacket);
        BHCommandHolder cmdHolder = BHCommandHolder.create((byte) 0x06, (byte) 0x0, BHCommands.OperationID_UNBIND, data, callback);
        // Builders that skip this assignment keep whatever responseType BHCommandHolder.create
        // leaves on the holder.
        cmdHolder.responseType = 4353;
        return cmdHolder;
    }

    static BHCommandHolder createReadExerciseInfoCMD(byte dataType, ICommandCallback callback) {
        // dataType is ORed with 0x04, so its own bits combine with bit 2. For example, 0x01 gives
        // cmd 0x05.
        byte cmd = (byte) (dataType | 0x04);
        byte[] btData = createOnePacket((byte) 0x89, cmd, (byte) 0x81, (byte) 0x01, new byte[]{0x00});
        // -119 is the type byte 0x89 read as a signed byte (137 - 256). The other literal ids in
        // this class follow the same pattern: -111 for 0x91, -124 for 0x84, -117 for 0x8B and -118
        // for 0x8A.
        return BHCommandHolder.create((byte) 0x89, cmd, -119, btData, callback);
    }

    public static BHCommandHolder createOpenGpsCmd() {
        // Open and stop share type, cmd and operation id 12, and differ only in the payload byte,
        // 0x00 here.
        byte[] btData = createOnePacket((byte) 0x0C, (byte) 0x00, (byte) 0x81, (byte) 0x01, new byte[]{0x00});
        BHCommandHolder cmdHolder = BHCommandHolder.create((byte) 0x0C, (byte) 0x0, 12, btData, null);
        cmdHolder.responseType = 4353;
        return cmdHolder;
    }

    public static BHCommandHolder createStopGpsCmd() {
        // Payload 0x01 distinguishes this frame from createOpenGpsCmd. With no callback,
        // completion is tracked only through the holder.
        byte[] btData = createOnePacket((byte) 0x0C, (byte) 0x00, (byte) 0x81, (byte) 0x01, new byte[]{0x01});
        BHCommandHolder cmdHolder = BHCommandHolder.create((byte) 0x0C, (byte) 0x0, 12, btData, null);
        cmdHolder.responseType = 4353;
        return cmdHolder;
    }

    public static BHCommandHolder createResroreFactoryCMD() {
        // The operation id 11 equals the type byte 0x0B.
        byte[] btData = createOnePacket((byte) 0x0B, (byte) 0xFB, (byte) 0x81, (byte) 0x01, new byte[]{0x00});
        BHCommandHolder cmdHolder = BHCommandHolder.create((byte) 0x0B, (byte) 0xFB, 11, btData, null);
        cmdHolder.responseType = 4353;
        return cmdHolder;
    }

    public static BHCommandHolder createInstantMeasureCMD(ICommandCallback callback) {
        byte[] btData = createOnePacket((byte) 0x91, (byte) 0x00, (byte) 0x81, (byte) 0x01, new byte[]{0x00});
        BHCommandHolder cmdHolder = BHCommandHolder.create((byte) 0x91, (byte) 0x00, -111, btData, callback);
        cmdHolder.responseType = 4353;
        return cmdHolder;
    }

    public static BHCommandHolder creatHeartTestCMD(ICommandCallback callback) {
        // Heart and blood tests share type 0x11 and operation id 17, and differ only in cmd, 0x01
        // versus 0x02.
        byte[] btData = createOnePacket((byte) 0x11, (byte) 0x01, (byte) 0x81, (byte) 0x01, new byte[]{0x00});
        BHCommandHolder cmdHolder = BHCommandHolder.create((byte) 0x11, (byte) 0x01, 17, btData, callback);
        cmdHolder.responseType = 4353;
        return cmdHolder;
    }

    public static BHCommandHolder creatBlootTestCMD(ICommandCallback callback) {
        byte[] btData = createOnePacket((byte) 0x11, (byte) 0x02, (byte) 0x81, (byte) 0x01, new byte[]{0x00});
        BHCommandHolder cmdHolder = BHCommandHolder.create((byte) 0x11, (byte) 0x02, 17, btData, callback);
        cmdHolder.responseType = 4353;
        return cmdHolder;
    }

    public static BHCommandHolder createReadDateCMD(ICommandCallback callback) {
        // Uses the short layout, so the frame is 0x82 0x81 0x00 0x01 followed by the single 0x00
        // payload byte.
        byte[] btData = createOnePacket((byte) 0x82, (byte) 0x81, (short) 0x01, new byte[]{0x00});
        return BHCommandHolder.create((byte) 0x82, (byte) 0x81, BHCommands.OperationID_DeviceTime_READ, btData, callback);
    }

    static BHCommandHolder createWriteDateCMD(byte[] data, ICommandCallback callback) {
        // The caller's data is framed whole, with no splitting against the MTU.
        byte[] btData = createOnePacket((byte) 0x02, (byte) 0x81, (short) 0x01, data);
        return BHCommandHolder.create((byte) 0x02, (byte) 0x81, BHCommands.OperationID_DeviceTime_WRITE, btData, callback);
    }

    //附录  闹钟
    static BHCommandHolder createWriteAlarmCMD(byte[] data, ICommandCallback callback) {
        // The threshold is the fixed value 164, not data.length. When the MTU reaches it, the
        // whole payload goes in one frame regardless of its size.
        if (BHCommands.COMMAND_ATT_MTU >= 164) {
            byte[] btData = createOnePacket((byte) 0x02, (byte) 0x82, (short) 0x01, data);
            return BHCommandHolder.create((byte) 0x02, (byte) 0x82, BHCommands.OperationID_Alarm_WRITE, btData, callback);
        } else {
            // cmd 0x02 becomes 0x82 on the last packet, which matches the cmd of the single-frame
            // case and of the holder.
            ArrayList<byte[]> packets = createPackets((byte) 0x02, (byte) 0x02, data);
            return BHCommandHolder.create((byte) 0x02, (byte) 0x82, BHCommands.OperationID_Alarm_WRITE, packets, callback);
        }
    }

    static BHCommandHolder createReadAlarmCMD(ICommandCallback callback) {
        byte[] btData = createOnePacket((byte) 0x82, (byte) 0x82, (short) 0x01, new byte[]{0x0});
        return BHCommandHolder.create((byte) 0x82, (byte) 0x82, BHCommands.OperationID_Alarm_READ, btData, callback);
    }

    static BHCommandHolder createReadUserInfoCMD(ICommandCallback callback) {
        byte[] btData = createOnePacket((byte) 0x83, (byte) 0x83, (short) 0x01, new byte[]{0x0});
        return BHCommandHolder.create((byte) 0x83, (byte) 0x83, BHCommands.OperationID_UserInfo_READ, btData, callback);
    }

    static BHCommandHolder createWriteUserInfoCMD(byte[] data, ICommandCallback callback) {
        // Data exactly as long as the MTU still fits in one frame, because the test is >=.
        if (BHCommands.COMMAND_ATT_MTU >= data.length) {
            byte[] tmp = createOnePacket((byte) 0x03, (byte) 0x81, (short) 0x01, data);
            return BHCommandHolder.create((byte) 0x03, (byte) 0x81, BHCommands.OperationID_UserInfo_WRITE, tmp, callback);
        }
        // createPackets sets the end bit on the last packet only, so the earlier ones go as 0x01.
        ArrayList<byte[]> packets = createPackets((byte) 0x03, (byte) 0x01, data);
        return BHCommandHolder.create((byte) 0x03, (byte) 0x81, BHCommands.OperationID_UserInfo_WRITE, packets, callback);
    }

    public static BHCommandHolder createReadSportCMD(byte dayOffset, ICommandCallback callback) {
        // dayOffset is ORed into the 0x81 base, so for example 0x10 gives 0x91. The holder is
        // keyed with that same combined byte.
        byte cmd = (byte) (dayOffset | 0x81);
        byte[] btData = createOnePacket((byte) 0x84, cmd, (short) 0x01, new byte[]{0x0});
        return BHCommandHolder.create((byte) 0x84, cmd, -124, btData, callback);
    }

    public static BHCommandHolder createReadStepDetail(byte dayOffset, ICommandCallback callback) {
        // Same request as createReadSportCMD, with base 0x82.
        byte cmd = (byte) (dayOffset | 0x82);
        byte[] btData = createOnePacket((byte) 0x84, cmd, (short) 0x01, new byte[]{0x0});
        return BHCommandHolder.create((byte) 0x84, cmd, -124, btData, callback);
    }

    public static BHCommandHolder createReadSleepCMD(byte dayOffset, ICommandCallback callback) {
        // Same request with base 0x83.
        byte cmd = (byte) (dayOffset | 0x83);
        byte[] btData = createOnePacket((byte) 0x84, cmd, (short) 0x01, new byte[]{0x0});
        return BHCommandHolder.create((byte) 0x84, cmd, -124, btData, callback);
    }

    public static BHCommandHolder createReadExerciseCMD(byte dayOffset, ICommandCallback callback) {
        // Same request with base 0x84.
        byte cmd = (byte) (dayOffset | 0x84);
        byte[] btData = createOnePacket((byte) 0x84, cmd, (short) 0x01, new byte[]{0x0});
        return BHCommandHolder.create((byte) 0x84, cmd, -124, btData, callback);
    }

    public static BHCommandHolder createReadHeartCMD(byte dayOffset, ICommandCallback callback) {
        // Same request with base 0x85.
        byte cmd = (byte) (dayOffset | 0x85);
        byte[] btData = createOnePacket((byte) 0x84, cmd, (short) 0x01, new byte[]{0x0});
        return BHCommandHolder.create((byte) 0x84, cmd, -124, btData, callback);
    }

    public static BHCommandHolder createReadHistoryDateCMD(ICommandCallback callback) {
        byte[] btData = createOnePacket((byte) 0x85, (byte) 0x81, (short) 0x01, new byte[]{0x0});
        return BHCommandHolder.create((byte) 0x85, (byte) 0x81, BHCommands.OperationID_RecordsDate_READ, btData, callback);
    }

    public static BHCommandHolder createSportGpsCMD(boolean enable, byte command, ICommandCallback callback) {
        // command is forced to 0x00 when disabled. It feeds only the log label, not the frame.
        if (!enable) {
            command = 0x00;
        }
        // An empty payload makes the frame exactly the four header bytes.
        byte[] btData = createOnePacket((byte) 0x06, (byte) 0x81, (short) 0x01, new byte[]{});
        Logger.logObject(cmdToString(command, enable ? (byte) 0x01 : (byte) 0x00) + "", StringUtils.bytesToHexString(btData));
        BHCommandHolder cmdHolder = BHCommandHolder.create((byte) 0x06, (byte) 0x81, 6, btData, callback);
        cmdHolder.responseType = 4353;
        return cmdHolder;
    }

    /**
     * cmd 0x00 picks the first switch and any other value picks the second. A command outside 0x01
     * to 0x05 keeps the initial value of tmp.
     */
    private static String cmdToString(byte command, byte cmd) {
        String tmp = "";
        if (cmd == 0x00) {
            switch (command) {
                case 0x01:
                    tmp = "";
                    break;
                case 0x02:
                    tmp = "";
                    break;
                case 0x03:
                    tmp = "";
                    break;
                case 0x04:
                    tmp = "";
                    break;
                case 0x05:
                    tmp = "";
                    break;
            }

            return tmp;
        }
        switch (command) {
            case 0x01:
                tmp = "";
                break;
            case 0x02:
                tmp = "";
                break;
            case 0x03:
                tmp = "";
                break;
            case 0x04:
                tmp = "";
                break;
            case 0x05:
                tmp = "";
                break;
        }
        return tmp;
    }

    static BHCommandHolder createPhotographCMD(ICommandCallback callback, boolean open) {
        // Header-only frame with cmd 0x82, differing from the GPS and find-device frames only in
        // cmd.
        byte[] btData = createOnePacket((byte) 0x06, (byte) 0x82, (short) 0x01, new byte[]{});
        BHCommandHolder cmdHolder = BHCommandHolder.create((byte) 0x06, (byte) 0x82, 6, btData, callback);
        cmdHolder.responseType = 4353;
        return cmdHolder;
    }

    static BHCommandHolder createFindDeviceCMD(boolean find) {
        // Header-only frame with cmd 0x83 and no callback.
        byte[] btData = createOnePacket((byte) 0x06, (byte) 0x83, (short) 0x01, new byte[]{});
        BHCommandHolder cmdHolder = BHCommandHolder.create((byte) 0x06, (byte) 0x83, 6, btData, null);
        cmdHolder.responseType = 4353;
        return cmdHolder;
    }


    static BHCommandHolder createDeviceModelCMD(ICommandCallback callback) {
        // Qualifying the call with the class name calls the same private helper as the unqualified
        // calls elsewhere.
        byte[] data = BHCommandsFactory.createOnePacket((byte) 0x87, (byte) 0x81, (short) 0x01, new byte[]{0x00});
        return BHCommandHolder.create((byte) 0x87, (byte) 0x81, BHCommands.OperationID_DeviceInfo_READ, data, callback);
    }

    static BHCommandHolder createDeviceTestCMD(byte[] testType, ICommandCallback callback) {
        // The caller's testType array is sent as the payload.
        byte[] btData = createOnePacket((byte) 0x07, (byte) 0x82, (short) 0x01, testType);
        BHCommandHolder cmdHolder = BHCommandHolder.create((byte) 0x07, (byte) 0x82, 7, btData, callback);
        cmdHolder.responseType = 4353;
        return cmdHolder;
    }

    static BHCommandHolder createFrimwareUpgradeCMD(byte[] data, ICommandCallback callback) {
        // Same header as createDeviceTestCMD, 0x07 0x82, but with a different operation id and no
        // responseType set.
        byte[] btData = createOnePacket((byte) 0x07, (byte) 0x82, (short) 0x01, data);
        return BHCommandHolder.create((byte) 0x07, (byte) 0x82, BHCommands.OperationID_RESET, btData, callback);
    }

    static BHCommandHolder createWriteWeatherCMD(byte[] data, ICommandCallback callback) {
        // Always sent through createPackets, so even short weather data becomes a one-element list
        // whose cmd is 0x81. The holder is keyed with 0x01.
        ArrayList<byte[]> packets = createPackets((byte) 0x08, (byte) 0x01, data);
        return BHCommandHolder.create((byte) 0x08, (byte) 0x01, BHCommands.OperationID_WeatherInfo_WRITE, packets, callback);
    }

    static BHCommandHolder createMessageNotifyCMD(byte[] content, ICommandCallback callback) {
        int packetCount = 0;
        // Ceiling division. With a 20-byte MTU, 45 bytes give 45 / 20 + 1 = 3 packets, and 40
        // bytes give exactly 2.
        if (content.length % BHCommands.COMMAND_ATT_MTU == 0) {
            packetCount = content.length / BHCommands.COMMAND_ATT_MTU;
        } else {
            packetCount = content.length / BHCommands.COMMAND_ATT_MTU + 1;
        }

        // Content that fits in one packet is sent as a single frame with cmd 0x82. Empty content
        // gives a count of 0, skips this branch, and yields an empty list.
        if (packetCount == 1) {
            byte[] data = createOnePacket((byte) 0x09, (byte) 0x82, (short) 0x01, content);
            return BHCommandHolder.create((byte) 0x09, (byte) 0x82, BHCommands.OperationID_NOTIFY_MESSAGE, data, callback);
        }
        ArrayList<byte[]> packetList = new ArrayList<>();
        // Each get call advances the buffer by tmp.length, so the slices are read in order without
        // an explicit offset.
        ByteBuffer buffer = ByteBuffer.wrap(content);
        for (int i = 0; i < packetCount; i++) {
            // Unlike createPackets, this sequence number is not masked to eight bits.
            short index = (short) (i + 1);
            byte[] tmp;
            if (i == packetCount - 1) {
                // The last slice takes what remains. In the 45-byte example that is 45 - 2 * 20 =
                // 5 bytes.
                tmp = new byte[content.length - i * BHCommands.COMMAND_ATT_MTU];
            } else {
                tmp = new byte[BHCommands.COMMAND_ATT_MTU];
            }
            buffer.get(tmp);
            // As in createPackets, the high bit of cmd marks the last packet.
            byte[] packet = createOnePacket((byte) 0x09, i == packetCount - 1 ? (byte) 0x82 : (byte) 0x02, index, tmp);
            packetList.add(packet);
        }
        return BHCommandHolder.create((byte) 0x09, (byte) 0x82, BHCommands.OperationID_NOTIFY_MESSAGE, packetList, callback);
    }

    static BHCommandHolder createCallingNotifyCMD(byte[] data, ICommandCallback callback) {
        // Same splitting as createMessageNotifyCMD, but cmd is 0x01 on non-final packets and 0x81
        // on the final one and in the holder.
        int packetCount = 0;
        if (data.length % BHCommands.COMMAND_ATT_MTU == 0) {
            packetCount = data.length / BHCommands.COMMAND_ATT_MTU;
        } else {
            packetCount = data.length / BHCommands.COMMAND_ATT_MTU + 1;
        }
        if (packetCount == 1) {
            byte[] btData = createOnePacket((byte) 0x09, (byte) 0x81, (short) 0x01, data);
            return BHCommandHolder.create((byte) 0x09, (byte) 0x81, BHCommands.OperationID_NOTIFY_CALLING, btData, callback);
        }
        ArrayList<byte[]> packetList = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(data);
        for (int i = 0; i < packetCount; i++) {
            short index = (short) (i + 1);
            byte[] tmp;
            if (i == packetCount - 1) {
                tmp = new byte[data.length - i * BHCommands.COMMAND_ATT_MTU];
            } else {
                tmp = new byte[BHCommands.COMMAND_ATT_MTU];
            }
            buffer.get(tmp);
            // As in createPackets, the high bit of cmd marks the last packet.
            byte[] packet = createOnePacket((byte) 0x09, i == packetCount - 1 ? (byte) 0x81 : (byte) 0x01, index, tmp);
            packetList.add(packet);
        }
        return BHCommandHolder.create((byte) 0x09, (byte) 0x81, BHCommands.OperationID_NOTIFY_CALLING, packetList, callback);
    }

    static BHCommandHolder createWriteHangUpCMD() {
        // No callback is attached, so the holder carries null.
        byte[] btData = createOnePacket((byte) 0x09, (byte) 0x83, (short) 0x01, new byte[]{0x00});
        return BHCommandHolder.create((byte) 0x09, (byte) 0x83, BHCommands.OperationID_HangUp_WRITE, btData, null);
    }


    static BHCommandHolder createReadTestHistory(int testType, ICommandCallback callback) {
        // testType 2 maps to 0x82, 3 to 0x83, and any other value, including 1, stays at 0x81.
        int cmd = 0x81;
        if (testType == 2) {
            cmd = 0x82;
        }
        if (testType == 3) {
            cmd = 0x83;
        }

        byte[] btData = createOnePacket((byte) 0x8b, (byte) cmd, (short) 0x01, new byte[]{0x00});
        return BHCommandHolder.create((byte) 0x8b, (byte) cmd, -117, btData, callback);
    }

    static BHCommandHolder createReadHandMeasur(int type, ICommandCallback callback) {
        // type 5 maps to 0x85, 6 to 0x86, and anything else to 0x84.
        int cmd = 0x84;
        if (type == 5) {
            cmd = 0x85;
        } else if (type == 6) {
            cmd = 0x86;
        }
        byte[] btData = createOnePacket((byte) 0x0b, (byte) cmd, (short) 0x01, new byte[]{0x00});
        return BHCommandHolder.create((byte) 0x0b, (byte) cmd, 11, btData, callback);
    }

    static BHCommandHolder createInitializeMap(int mapType, ICommandCallback callback) {
        // mapType 2 and 3 select 0x82 and 0x83. Every other value falls back to 0x81.
        int cmd = 0x81;
        if (mapType == 2) {
            cmd = 0x82;
        } else if (mapType == 3) {
            cmd = 0x83;
        }
        byte[] btData = createOnePacket((byte) 0xa, (byte) cmd, (short) 0x01, new byte[]{0x00});
        return BHCommandHolder.create((byte) 0xa, (byte) cmd, BHCommands.OperationID_InitializeMap_WRITE, btData, callback);
    }

    static BHCommandHolder createWriteBaseMap(byte[] data, int mapType, ICommandCallback callback) {
        // The base cmd has no high bit. createPackets turns it into 0x84, 0x85 or 0x86 on the
        // final packet, while the holder keeps 0x04 to 0x06.
        int cmd = 0x04;
        if (mapType == 2) {
            cmd = 0x05;
        } else if (mapType == 3) {
            cmd = 0x06;
        }

        ArrayList<byte[]> packets = createPackets((byte) 0xa, (byte) cmd, data);

        // This single-frame copy of all the data is built only for the log line and is not sent.
        byte[] testData = createOnePacket((byte) 0xa, (byte) cmd, (short) 0x01, data);
        Logger.logObject(" 发送的表盘数据包", StringUtils.bytesToHexString(testData));


        return BHCommandHolder.create((byte) 0x0a, (byte) cmd, 10, packets, callback);
    }

    static BHCommandHolder createWriteBaseMapEnd(int mapType, ICommandCallback callback) {
        // The end marker uses 0x87 to 0x89, following the same mapType mapping as the other map
        // builders.
        int cmd = 0x87;
        if (mapType == 2) {
            cmd = 0x88;
        } else if (mapType == 3) {
            cmd = 0x89;
        }
        byte[] btData = createOnePacket((byte) 0xa, (byte) cmd, (short) 0x01, new byte[]{0x0});
        return BHCommandHolder.create((byte) 0xa, (byte) cmd, BHCommands.OperationID_BaseMap_End_WRITE, btData, callback);
    }


    static BHCommandHolder createReadBaseMap(byte[] data, int mapType, ICommandCallback callback) {
        // mapType maps as in createInitializeMap, but the type byte here is 0x8A and the caller's
        // data is the payload.
        int cmd = 0x81;
        if (mapType == 2) {
            cmd = 0x82;
        } else if (mapType == 3) {
            cmd = 0x83;
        }
        byte[] btData = createOnePacket((byte) 0x8a, (byte) cmd, (short) 0x01, data);

        // Logs the exact frame bytes as hex before the holder is built.
        Logger.logObject("", StringUtils.bytesToHexString(btData));

        return BHCommandHolder.create((byte) 0x8a, (byte) cmd, -118, btData, callback);
    }


}
