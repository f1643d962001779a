/*
 * Receives the BHMessage that answers one sent command.
 */
package com.zaltator.protocol.core.interfaces;

import com.zaltator.protocol.core.BHMessage;

public interface ICommandCallback {
    void onCommandCallBack(BHMessage message);
}
