/*
 * Holds one device command: its cmd and ext_cmd bytes, its packets, its operation id and its
 * result callback. Response bytes collect in a ByteBuffer sized by cmd, and onCommandFinish copies
 * them into a BHMessage for the callback. A timeout thread started by onCommandSended is
 * interrupted on finish, whether that comes from a response, a timeout or a cancel.
 */
package com.zaltator.protocol.core;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.interfaces.ICommandCallback;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class BHCommandHolder {

    private static final int BUFFER_ALLOCATE_NORMAL = 512;
    private static final int BUFFER_ALLOCATE_BIGGER = 2048;  // 2K
    private static final int BUFFER_ALLOCATE_BASE_MAP = 4112;
    /**
     * With COMMANDRESPONSE_NONE the manager finishes the command one second after sending; the
     * default, COMMANDRESPONSE_NORMAL, waits for a response.
     */
    public static final int COMMANDRESPONSE_NONE = 0x1101;
    public static final int COMMANDRESPONSE_NORMAL = 0x1102;

    public int operationId;
    public byte cmd;
    public byte ext_cmd;
    public List<byte[]> packets;
    private ICommandCallback callback;
    public int responseType = COMMANDRESPONSE_NORMAL;

    private ByteBuffer byteBuffer = null;
    private Thread timeOutThread = null;

    public static BHCommandHolder create(byte cmd, byte ext_cmd, int operationId, byte[] packet, ICommandCallback callback) {
        BHCommandHolder holder = new BHCommandHolder();
        holder.cmd = cmd;
        holder.ext_cmd = ext_cmd;
        holder.operationId = operationId;
        holder.packets = new ArrayList<>();
        holder.packets.add(packet);
        holder.callback = callback;
        return holder;
    }

    public static BHCommandHolder create(byte cmd, byte ext_cmd, int operationId, List<byte[]> packets, ICommandCallback callback) {
        BHCommandHolder holder = new BHCommandHolder();
        holder.cmd = cmd;
        holder.ext_cmd = ext_cmd;
        holder.operationId = operationId;
        holder.packets = packets;
        holder.callback = callback;
        return holder;
    }

    public BHCommandHolder() {

    }

    /**
     * Allocates at most once per response: cmd 0x84 gets 2048 bytes, cmd 0x0A or 0x8A gets 4112,
     * and any other cmd gets 512. While a buffer exists the call does nothing and keeps its
     * contents.
     */
    public void initializeByteBuffer() {
        if (byteBuffer == null) {
            if (this.cmd == (byte) 0x84) {
                byteBuffer = ByteBuffer.allocate(BUFFER_ALLOCATE_BIGGER);
            } else {
                if (this.cmd == 0x0A || cmd == (byte) 0x8A) {
                    byteBuffer = ByteBuffer.allocate(BUFFER_ALLOCATE_BASE_MAP);
                } else {
                    byteBuffer = ByteBuffer.allocate(BUFFER_ALLOCATE_NORMAL);
                }
            }
        }
    }

    /**
     * On a last packet three cases are adjusted first. Cmd 0x08 with ext 0x81 is compared as ext
     * 0x01. Cmd 0x0A with ext 0x84 to 0x86, and cmd 0x86 with ext 0x81, are copied into this
     * holder, so they match and the callback reports the copied bytes. On any other packet the
     * received ext gets its top bit set, e.g. 0x01 is compared as 0x81.
     */
    public boolean isMatchForCMD(byte cmd, byte ext_cmd) {
        boolean cmdResult;

        //非最后一包时，ext_cmd 置最高位
        boolean isLastPacket = BHCommands.isLastPacket(ext_cmd);
        if (isLastPacket) {
            if (cmd == 0x08 && ext_cmd == (byte) 0x81) {
                ext_cmd = 0x01;
            } else if (cmd == 0x0A && (ext_cmd == (byte) 0x84 || ext_cmd == (byte) 0x85 || ext_cmd == (byte) 0x86)) {
                this.ext_cmd = ext_cmd;
            } else if (cmd == (byte) 0x86 && ext_cmd == (byte) 0x81) {
                this.cmd = cmd;
                this.ext_cmd = ext_cmd;
            }
        } else {
            ext_cmd = (byte) (ext_cmd | 0x80);
        }
        cmdResult = this.cmd == cmd && this.ext_cmd == ext_cmd;
        if (this.cmd != cmd || this.ext_cmd != ext_cmd) {
            Logger.e("onCMDReceiving: 手环返回数据与当前请求指令不符isMatchForCMD  cmd=" + cmd + "   ext_cmd == " + ext_cmd
                    + "Holder  cmd == " + this.cmd + "  ext_cmd == " + this.ext_cmd);
        }

        return cmdResult;
    }

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    /**
     * The test offset > values.length - length cannot overflow; e.g. offset 4 and length 10 on a
     * 12-byte array fail because 4 > 2. A chunk that does not fit is dropped whole and only
     * logged.
     */
    public void putToBuffer(byte[] values, int offset, int length) {
        if (byteBuffer == null) {
            initializeByteBuffer();
        }
        if (values == null || offset < 0 || length < 0 || offset > values.length - length) {
            Logger.e("putToBuffer: invalid range offset=" + offset + " length=" + length);
            return;
        }
        if (byteBuffer.remaining() < length) {
            Logger.e("putToBuffer: data exceeds buffer capacity, length=" + length + " remaining=" + byteBuffer.remaining());
            return;
        }
        byteBuffer.put(values, offset, length);
    }

    public void onCommandSended(Runnable timeOutRunnable) {
        //再开启一个线程
        timeOutThread = new Thread(timeOutRunnable);
        timeOutThread.start();
    }

    private void onCommandResponded() {
        if (timeOutThread != null) {
            //如果超时之前收到消息，则取消掉Thread
            timeOutThread.interrupt();
            timeOutThread = null;
        }
    }

    /**
     * Flipping sets the limit to the bytes written, so 5 bytes in a 512-byte buffer yield a 5-byte
     * obj; the buffer is then dropped. With no callback nothing is delivered and the buffer is
     * kept.
     */
    public void onCommandFinish(int status) {
        this.onCommandResponded();
        if (callback != null) {
            BHMessage msg = new BHMessage();
            msg.what = operationId;
            msg.cmd = cmd;
            msg.ext_cmd = ext_cmd;
            msg.arg3 = status;
            if (byteBuffer != null) {
                ((Buffer) byteBuffer).flip();
                byte[] values = new byte[byteBuffer.limit()];
                byteBuffer.get(values);
                msg.obj = values;
                ((Buffer) byteBuffer).clear();
                byteBuffer = null;
            }
            callback.onCommandCallBack(msg);
        }
    }

    /**
     * Timeout and cancel both finish with status 0x0001 and hand over whatever bytes were gathered
     * so far.
     */
    public void onCommandTimeOut() {
        onCommandFinish(0x0001);
    }

    public void cancel() {
        onCommandFinish(0x0001);
    }

    public byte getCmd() {
        return cmd;
    }

    public byte getExt_cmd() {
        return ext_cmd;
    }
}
