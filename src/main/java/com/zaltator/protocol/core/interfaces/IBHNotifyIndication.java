package com.zaltator.protocol.core.interfaces;

import com.zaltator.protocol.core.BHMessage;

/**
 * Data the watch pushes without a request (or that matched no command in flight).
 */
public interface IBHNotifyIndication {
    void onNotifyDataReceived(BHMessage message);
}
