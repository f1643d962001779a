/*
 * Builds the 4-byte payload of a special command in which one of the low 16 bits is set, chosen by
 * an index from 0 to 15, and renders an int as a 32-character bit string. getDataBytes updates the
 * instance field specialCmd and then serializes it, so an index outside that range sends whatever
 * the previous call left, or 0 on a fresh instance. byteToBit is static and does not touch that
 * state.
 */
package com.zaltator.protocol.data;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BHControlDeviceInfo {

    /**
     * Holds the last selected single-bit command; it persists between getDataBytes calls, which
     * matters for the default branch.
     */
    private int specialCmd;
    private static final int SPECIAL_CMD_BIT0 = 0x01;
    private static final int SPECIAL_CMD_BIT1 = 0x02;
    private static final int SPECIAL_CMD_BIT2 = 0x04;
    private static final int SPECIAL_CMD_BIT3 = 0x08;
    private static final int SPECIAL_CMD_BIT4 = 0x10;
    private static final int SPECIAL_CMD_BIT5 = 0x20;
    private static final int SPECIAL_CMD_BIT6 = 0x40;
    private static final int SPECIAL_CMD_BIT7 = 0x80;
    private static final int SPECIAL_CMD_BIT8 = 0x100;
    private static final int SPECIAL_CMD_BIT9 = 0x200;
    private static final int SPECIAL_CMD_BIT10 = 0x400;
    private static final int SPECIAL_CMD_BIT11 = 0x800;
    private static final int SPECIAL_CMD_BIT12 = 0x1000;
    private static final int SPECIAL_CMD_BIT13 = 0x2000;
    private static final int SPECIAL_CMD_BIT14 = 0x4000;
    private static final int SPECIAL_CMD_BIT15 = 0x8000;
    private static final int SPECIAL_CMD_MASK = 0xFFFFFFFF;

    /**
     * Builds the special command packet with only the bit for the given id set.
     */
    public byte[] getDataBytes(int id) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(64);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // Index n maps to the bit value 1 << n: id 3 gives 0x08 and id 15 gives 0x8000. Each case
        // overwrites specialCmd completely, so bits from earlier calls never accumulate.
        switch (id) {
            case 0:
                specialCmd &= SPECIAL_CMD_MASK;
                specialCmd = SPECIAL_CMD_BIT0;
                break;
            case 1:
                specialCmd &= SPECIAL_CMD_MASK;
                specialCmd = SPECIAL_CMD_BIT1;
                break;
            case 2:
                specialCmd &= SPECIAL_CMD_MASK;
                specialCmd = SPECIAL_CMD_BIT2;
                break;
            case 3:
                specialCmd &= SPECIAL_CMD_MASK;
                specialCmd = SPECIAL_CMD_BIT3;
                break;
            case 4:
                specialCmd &= SPECIAL_CMD_MASK;
                specialCmd = SPECIAL_CMD_BIT4;
                break;
            case 5:
                specialCmd &= SPECIAL_CMD_MASK;
                specialCmd = SPECIAL_CMD_BIT5;
                break;
            case 6:
                specialCmd &= SPECIAL_CMD_MASK;
                specialCmd = SPECIAL_CMD_BIT6;
                break;
            case 7:
                specialCmd &= SPECIAL_CMD_MASK;
                specialCmd = SPECIAL_CMD_BIT7;
                break;
            case 8:
                specialCmd &= SPECIAL_CMD_MASK;
                specialCmd = SPECIAL_CMD_BIT8;
                break;
            case 9:
                specialCmd &= SPECIAL_CMD_MASK;
                specialCmd = SPECIAL_CMD_BIT9;
                break;
            case 10:
                specialCmd &= SPECIAL_CMD_MASK;
                specialCmd = SPECIAL_CMD_BIT10;
                break;
            case 11:
                specialCmd &= SPECIAL_CMD_MASK;
                specialCmd = SPECIAL_CMD_BIT11;
                break;
            case 12:
                specialCmd &= SPECIAL_CMD_MASK;
                specialCmd = SPECIAL_CMD_BIT12;
                break;
            case 13:
                specialCmd &= SPECIAL_CMD_MASK;
                specialCmd = SPECIAL_CMD_BIT13;
                break;
            case 14:
                specialCmd &= SPECIAL_CMD_MASK;
                specialCmd = SPECIAL_CMD_BIT14;
                break;
            case 15:
                specialCmd &= SPECIAL_CMD_MASK;
                specialCmd = SPECIAL_CMD_BIT15;
                break;
            // Ids below 0 or above 15 leave specialCmd as it was, so the packet repeats the
            // previous command, or 0 if none was chosen yet.
            default:
                break;
        }
        // Written little-endian, so id 3 produces the bytes 08 00 00 00.
        byteBuffer.putInt(specialCmd);
        ((Buffer) byteBuffer).flip();
        // flip set the limit to the 4 bytes written, so the returned array is 4 bytes long rather
        // than the 64 allocated.
        byte[] bytes = new byte[byteBuffer.limit()];
        byteBuffer.get(bytes);
        ((Buffer) byteBuffer).clear();

        return bytes;
    }

    /**
     * Emits the bits most significant first and always yields 32 characters: 5 gives twenty-nine
     * 0s followed by 101, and -1 gives thirty-two 1s because each shifted value is masked down to
     * its lowest bit.
     */
    public static String byteToBit(int b) {
        return "" + (int) (b >> 31 & 0x1) + (int) (b >> 30 & 0x1)
                + (int) (b >> 29 & 0x1) + (int) (b >> 28 & 0x1)
                + (int) (b >> 27 & 0x1) + (int) (b >> 26 & 0x1)
                + (int) (b >> 25 & 0x1) + (int) (b >> 24 & 0x1)
                + (int) (b >> 23 & 0x1) + (int) (b >> 22 & 0x1)
                + (int) (b >> 21 & 0x1) + (int) (b >> 20 & 0x1)
                + (int) (b >> 19 & 0x1) + (int) (b >> 18 & 0x1)
                + (int) (b >> 17 & 0x1) + (int) (b >> 16 & 0x1)
                + (int) (b >> 15 & 0x1) + (int) (b >> 14 & 0x1)
                + (int) (b >> 13 & 0x1) + (int) (b >> 12 & 0x1)
                + (int) (b >> 11 & 0x1) + (int) (b >> 10 & 0x1)
                + (int) (b >> 9 & 0x1) + (int) (b >> 8 & 0x1)
                + (int) (b >> 7 & 0x1) + (int) (b >> 6 & 0x1)
                + (int) (b >> 5 & 0x1) + (int) (b >> 4 & 0x1)
                + (int) (b >> 3 & 0x1) + (int) (b >> 2 & 0x1)
                + (int) (b >> 1 & 0x1) + (int) ((b >> 0) & 0x1);
    }
}
