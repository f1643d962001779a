package com.zaltator.protocol.dfu;

/**
 * States of DfuManager (constants there). Called on the main thread.
 */
public interface IDfuManagerDelegate {
    void onOpenDfuStateChanged(int state);

    void onScannerStateChanged(int state);
}
