/*
 * Sends commands to a BLE device one at a time. addCommand puts holders in a list queue and starts
 * a worker thread; whenever the manager is idle, the worker takes the next holder and passes it to
 * BleProfileService to send. Incoming frames reach onDataReceived, which routes them to the
 * executing holder when cmd and ext_cmd match. Any other frame is treated as a push, reassembled,
 * and delivered to a weakly held IBHNotifyIndication. isBusy and mExecutingCommandHolder mark the
 * single command in flight; its last response packet, its timeout thread or clear() resets them so
 * the next command can go.
 */
package com.zaltator.protocol.core;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.interfaces.IBHNotifyIndication;
import com.zaltator.protocol.util.CommandName;
import com.zaltator.protocol.util.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class BHCommandManager {

    private Thread mThread;
    private volatile boolean isBusy = false;
    /**
     * 请求已经成功开始
     */
    public static final int REQUESTRESULT_SUCCESS = 0x0000;
    /**
     * 请求不能开始，因为未连接
     */
    public static final int REQUESTRESULT_FAIL_NOTCONNECTED = 0x0001;
    /**
     * 请求不能开始，因为正在同步数据
     */
    public static final int REQUESTRESULT_FAIL_SYNCING = 0x0002;
    /**
     * 请求不能开始，因为原因不明
     */
    public static final int REQUESTRESULT_FAIL = 0x0003;
    /**
     * 20000 ms, the time a command may wait for its last packet before onCMDTimeOut finishes it.
     */
    private static final int BH_COMMAND_TIMEOUT = 10000 * 2;
    /**
     * Guarded by its own monitor, while mLock guards the executing state; nextCommand holds mLock
     * when poll takes the queue lock.
     */
    private final ArrayList<BHCommandHolder> mCommandQueue;
    private BHCommandHolder mExecutingCommandHolder;
    private BleProfileService mUartBinder;

    private final Object mLock = new Object();

    /**
     * 指令入列方式
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface BHCommandEnqueueFlag {
    }
    /**
     * 正常入列
     */
    static final int COMMAND_FLAG_NORMAL = 0;
    /**
     * 优先入列
     */
    static final int COMMAND_FLAG_FIRST = 1;
    /**
     * 清除之前入列的指令
     */
    static final int COMMAND_FLAG_CLEAR = 2;
    /**
     * 正常入列，同步数据中则忽略
     */
    static final int COMMAND_FLAG_SYNCCHECK = 3;

    /**
     * 请求返回码
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestResult {
    }

    BHCommandManager(BleProfileService uartBinder) {
        mUartBinder = uartBinder;
        mCommandQueue = new ArrayList<>();
    }

    public void close() {
        clear();
        mUartBinder = null;
    }

    /**
     * Queued holders are dropped without their callbacks running; only the executing one is
     * finished, with status 0x0001, and isBusy is reset.
     */
    public void clear() {
        synchronized (mCommandQueue) {
            mCommandQueue.clear();
            isBusy = false;
            if (mExecutingCommandHolder != null) {
                mExecutingCommandHolder.onCommandTimeOut();
                mExecutingCommandHolder = null;
            }
        }
    }

    boolean isBusy() {
        return isBusy;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 推送数据监听器
     **/
    private WeakReference<IBHNotifyIndication> mNotifyIndication = null;

    /**
     * Only a weak reference is kept, so the caller must hold the listener; once it is collected,
     * pushes are dropped with a warning.
     */
    void setNotifyIndication(IBHNotifyIndication indication) {
        mNotifyIndication = new WeakReference<IBHNotifyIndication>(indication);
    }

    /**
     * Returns REQUESTRESULT_FAIL_NOTCONNECTED before touching the queue. COMMAND_FLAG_FIRST puts
     * the holder at the head, behind only the executing command. COMMAND_FLAG_CLEAR drops queued
     * commands but not the executing one. COMMAND_FLAG_SYNCCHECK refuses while data is syncing.
     * Any other flag adds nothing yet returns REQUESTRESULT_SUCCESS.
     */
    int addCommand(@BHCommandEnqueueFlag int flag, BHCommandHolder commandHolder) {
        if (!mUartBinder.isConnected()) {
            return REQUESTRESULT_FAIL_NOTCONNECTED;
        }
        synchronized (mCommandQueue) {
            switch (flag) {
                case COMMAND_FLAG_FIRST:
                    mCommandQueue.add(0, commandHolder);
                    break;
                case COMMAND_FLAG_SYNCCHECK:
                    if (mUartBinder.isSyncingData()) {
                        return REQUESTRESULT_FAIL_SYNCING;
                    } else {
                        mCommandQueue.add(commandHolder);
                    }
                    break;
                case COMMAND_FLAG_CLEAR:
                    mCommandQueue.clear();
                    mCommandQueue.add(commandHolder);
                    break;
                case COMMAND_FLAG_NORMAL:
                    mCommandQueue.add(commandHolder);
                    break;
            }
            // Start sending if it is the first one
            if (mThread == null || !mThread.isAlive()) {//如果指令队列已经空闲，则开启一个Thread。将队列中的指令都发送出去
                // Checked under the same lock the worker takes to exit, so either the running
                // worker sees the new holder or a new worker is started.
                mThread = null;
                mThread = new Thread(new RequestRunnable());
                mThread.start();
            }
        }
        return REQUESTRESULT_SUCCESS;
    }

    private class RequestRunnable implements Runnable {


        /**
         * Loops without sleeping and calls nextCommand whenever isBusy is false. While a command
         * is in flight it spins on the volatile flag until a response, a timeout or clear resets
         * it.
         */
        @Override
        public void run() {
            //当队列中不为空，或者仍有指令在执行，则继续循环
            while (true) {
                // Checked again under the lock only to exit, so that addCommand starts a new
                // worker for a command added meanwhile.
                if (!isBusy && mCommandQueue.size() == 0) {
                    synchronized (mCommandQueue) {
                        if (!isBusy && mCommandQueue.size() == 0) {
                            mThread = null;
                            break;
                        }
                    }
                }
                if (!isBusy) {
                    BHCommandManager.this.nextCommand();
                }
            }
            Logger.d("指令请求全部发送完成");
        }
    }

    private BHCommandHolder poll() {
        synchronized (mCommandQueue) {
            if (mCommandQueue.size() > 0) {
                // Removes from the head, so order is first in, first out except for
                // COMMAND_FLAG_FIRST.
                return mCommandQueue.remove(0);
            }
            Logger.d("The command queue is empty.");
            return null;
        }
    }

    private void nextCommand() {
        synchronized (mLock) {
            if (isBusy) {
                Logger.d("The command queue is busy.");
                return;
            }
            BHCommandHolder commandHolder = poll();
            if (commandHolder == null) {
                return;
            }
            // Set before sending so the worker does not pull another holder while this one awaits
            // its response.
            isBusy = true;
            onCMDRequest(commandHolder);
        }
    }

    /**
     * The holder becomes the executing one only after sending and starting its timeout. Because
     * this runs under mLock, onCMDCompleted, which takes the same lock, waits until the holder is
     * recorded.
     */
    private void onCMDRequest(BHCommandHolder commandHolder) {
        synchronized (mLock) {
            onCMDSending(commandHolder);
            mExecutingCommandHolder = commandHolder;
        }
    }

    private void onCMDSending(BHCommandHolder commandHolder) {
        synchronized (mLock) {
            mUartBinder.onCommandSend(commandHolder);
            onCMDSendFinished(commandHolder);
        }
    }

    private void onCMDSendFinished(BHCommandHolder commandHolder) {
        synchronized (mLock) {
            // A command with no response gets a thread that completes it with state 0 after one
            // second, even if that thread is interrupted, since the call is in finally.
            if (commandHolder.responseType == BHCommandHolder.COMMANDRESPONSE_NONE) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            onCMDCompleted((byte) 0x00);
                        }
                    }
                }).start();
            } else {
                commandHolder.onCommandSended(getTimeOutRunnable());
            }

        }
    }

    /**
     * Every frame starts with a 4-byte header of cmd, ext_cmd, packet count and index, so shorter
     * frames are dropped. The executing holder is read once into a local so another thread cannot
     * null it between the check and the use.
     */
    void onDataReceived(byte[] values) {

        if (isEmptyBytes(values)) {
            Logger.e("The received data is empty.");
            return;
        }
        if (values.length < 4) {
            Logger.e("The received data is too short: " + StringUtils.bytesToHexString(values));
            return;
        }
        BHCommandHolder executingHolder = mExecutingCommandHolder;
        if (executingHolder != null) {
            if (executingHolder.isMatchForCMD(values[0], values[1])) {
                onCMDReceiving(values);
            } else {
                Logger.e("onCMDReceiving: 手环返回数据与当前请求指令不符。");
                onNotify(values);
            }
        } else {
            onNotify(values);
        }
    }


    private void onCMDReceiving(byte[] values) {
        synchronized (mLock) {
            // Rechecked under the lock because the command may have finished or timed out after
            // the match in onDataReceived.
            if (mExecutingCommandHolder == null) {
                Logger.e("onCMDReceiving: no executing command.");
                return;
            }
            byte cmd = values[0];
            byte ext_cmd = values[1];
            byte count = values[2];
            byte index = values[3];
            boolean isLstPacket = BHCommands.isLastPacket(ext_cmd);

            byte stateCode = 0x00;

            if (BHCommands.isFirstPacket(index)) {
                Logger.logObject(CommandName.cmdToString(cmd, ext_cmd) + " 接收数据 First Packet：", StringUtils.bytesToHexString(values));
            }

            int dataLength = values.length - 4;

            if (BHCommands.isReadCMD(cmd)) {//判断是否为读取指令的返回
                // The first packet has only two bytes and does not require "indexing".
                if (dataLength == 2 && ext_cmd == (byte) 0x81) {
                    // This branch handles a read reply with a 2-byte payload and ext 0x81. A first
                    // byte of 0 starts the data stream and the second byte is stored as data, e.g.
                    // payload 00 2A stores 0x2A. Any other first byte makes the second byte the
                    // state code.
                    if (values[4] == 0) { //data stream begin
                        mExecutingCommandHolder.initializeByteBuffer();
                        mExecutingCommandHolder.getByteBuffer().put(values[5]);
                    } else { //指令返回，但是状态为错误
                        stateCode = values[5];
                    }
                }
                // It has more than two bytes and "indexing" is required
                else {
                    // Other read packets append their whole payload; a chunk that overflows the
                    // buffer is dropped by putToBuffer.
                    mExecutingCommandHolder.putToBuffer(values, 4, dataLength);
                }
            }
            // 非读取指令
            else {
                // For other commands the first payload byte is the state code, and an empty
                // payload reports 0x01.
                stateCode = dataLength > 0 ? values[4] : (byte) 0x01;
            }

            // Only the last packet completes the command; earlier packets just add data while the
            // timeout thread keeps running.
            if (isLstPacket) {
                if (!BHCommands.isFirstPacket(index)) {
                    Logger.logObject(CommandName.cmdToString(cmd, ext_cmd) + "接收数据Last Packet：", StringUtils.bytesToHexString(values));
                }
                onCMDCompleted(stateCode);
            }

        }
    }

    /**
     * Finishing the holder interrupts its timeout thread and calls its callback. Clearing isBusy
     * then lets the worker send the next command; with no executing holder, the method only clears
     * isBusy.
     */
    private void onCMDCompleted(byte stateCode) {
        synchronized (mLock) {
            if (mExecutingCommandHolder != null) {
                mExecutingCommandHolder.onCommandFinish(stateCode);
                mExecutingCommandHolder = null;
            }
            isBusy = false;
        }
    }


    //中断当前执行的指令
    private void onCmdInterrupt() {
        if (mExecutingCommandHolder != null) {
            Logger.w("指令被打断: " + CommandName.parseCMDName(mExecutingCommandHolder));
        }
        onCMDCompleted((byte) 0x01);
    }

    private void onCMDTimeOut() {
        synchronized (mLock) {
            if (mExecutingCommandHolder != null) {
                mExecutingCommandHolder.onCommandTimeOut();
                mExecutingCommandHolder = null;
            }
            isBusy = false;

        }
    }

    /**
     * Reassembly buffer for one pushed message at a time, 256 bytes, created on a first packet and
     * dropped after delivery or overflow.
     */
    private ByteBuffer mNotifyIndicationBuffer = null;

    private void onNotify(byte[] values) {
        if (values.length > 2) {
            Logger.logObject(CommandName.cmdToString(values[0], values[1]) + "推送数据：", StringUtils.bytesToHexString(values));
        } else {
            Logger.logObject("推送数据：", StringUtils.bytesToHexString(values));
        }
        synchronized (mLock) {
            if (mNotifyIndication == null) {
                return;
            }
            IBHNotifyIndication mIndication = mNotifyIndication.get();
            if (mIndication == null) {
                Logger.w("IBHNotifyIndication is null.");
                return;
            }

            byte cmd = values[0];
            byte ext_cmd = values[1];
            byte count = values[2];
            byte index = values[3];
            int dataLength = values.length - 4;
            boolean isLstPacket = BHCommands.isLastPacket(ext_cmd);

            //首包
            if (BHCommands.isFirstPacket(values[3])) {
                // A first packet always starts a fresh buffer and discards any unfinished push.
                mNotifyIndicationBuffer = null;
                mNotifyIndicationBuffer = ByteBuffer.allocate(256);
            }

            if (mNotifyIndicationBuffer == null) {
                Logger.logObject(CommandName.cmdToString(values[0], values[1]) + "mNotifyIndicationBuffer", "null");
                return;
            }

            // If the pieces exceed 256 bytes in total, the partial push is discarded, and its
            // remaining packets are dropped until a new first packet arrives.
            if (dataLength < 0 || mNotifyIndicationBuffer.remaining() < dataLength) {
                Logger.e("Notify data exceeds buffer capacity, length=" + dataLength);
                mNotifyIndicationBuffer = null;
                return;
            }
            mNotifyIndicationBuffer.put(values, 4, dataLength);
            //尾包
            if (isLstPacket) {
                //处理values
                ((Buffer) mNotifyIndicationBuffer).flip();
                // The copy holds exactly the gathered payload, e.g. two packets of 16 payload
                // bytes give a 32-byte obj; the message sets only cmd, ext_cmd and obj.
                byte[] values2 = new byte[mNotifyIndicationBuffer.limit()];
                mNotifyIndicationBuffer.get(values2);
                BHMessage message = new BHMessage();
                message.cmd = cmd;
                message.ext_cmd = ext_cmd;
                message.obj = values2;
                mIndication.onNotifyDataReceived(message);
                ((Buffer) mNotifyIndicationBuffer).clear();
                mNotifyIndicationBuffer = null;
            }
        }
    }

    private boolean isEmptyBytes(byte[] values) {
        if (values == null) {
            return true;
        }
        if (values.length <= 0) {
            return true;
        }
        return false;
    }


    //当前线程为指令请求线程。创建了一个延时线程，在指定的延时之后还未接收到数据,则调用onCMDTimeOut
    private Runnable getTimeOutRunnable() {
        Runnable mTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(BH_COMMAND_TIMEOUT);
                } catch (InterruptedException e) {
                    //the thread is interrupted because a response arrived, stop current thread
                    Thread.currentThread().interrupt();
                }
                // Catching the InterruptedException clears the flag, so the catch sets it again;
                // this check also stops an interrupt that arrives just after the sleep ends.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                onCMDTimeOut();
            }
        };
        return mTimeOutRunnable;
    }

}
