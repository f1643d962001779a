package com.zaltator.protocol.core;

/**
 * Result of one command or push, handed to ICommandCallback / IBHNotifyIndication. Like
 * android.os.Message: what = operation id, arg3 = status (0 = success), obj = payload bytes.
 */
public class BHMessage {
    public int what;
    public int cmd;
    public int ext_cmd;
    public int arg3;
    public Object obj;
}
