package com.zaltator.protocol.features.playcontrol;

/**
 * Payload of a play-control push (86 84): the first byte is a BHPlayControlStatus code.
 */
public class BHPlayControlData {
    private int controlStatus = BHPlayControlStatus.UNKNOWN;

    public static BHPlayControlData create(byte[] data) {
        BHPlayControlData controlData = new BHPlayControlData();
        if (data != null && data.length > 0) {
            controlData.controlStatus = data[0] & 0xFF;
        }
        return controlData;
    }

    @BHPlayControlStatus
    public int getControlStatus() {
        return controlStatus;
    }
}
