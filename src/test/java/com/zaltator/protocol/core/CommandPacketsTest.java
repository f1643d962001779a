/*
 * Sets the packet payload to 16 bytes and builds a user-info write, an alarm write and message and
 * call notifications that each need several packets. It checks the packet count, the type byte at
 * index 1 of each packet, where only the last packet has the high bit (0x80) set, and that
 * isMatchForCMD accepts the reply to that last packet. The payload size is a static field, so it
 * is saved when the instance is made and restored after the test.
 */
package com.zaltator.protocol.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Writes and notifications too long for one packet, on a watch that kept the default 16-byte
 * payload: only the last packet carries the end bit, and the watch's answer to it is the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandPacketsTest {
    /**
     * Captured when the instance is created, before the test changes the static field.
     */
    private final int defaultPayload = BHCommands.COMMAND_ATT_MTU;

    @After
    public void restore() {
        // Restored so later tests in the same JVM use the default payload size.
        BHCommands.COMMAND_ATT_MTU = defaultPayload;
    }

    @Test
    public void onlyTheLastPacketIsMarkedLastAndItsReplyMatches() {
        BHCommands.COMMAND_ATT_MTU = 16;
        BHCommandHolder userInfo = BHCommandsFactory.createWriteUserInfoCMD(new byte[73], null);
        // 73 bytes at 16 per packet need 5 packets, since four hold 64 bytes and leave 9 for the
        // fifth.
        assertEquals(5, userInfo.packets.size());
        for (int i = 0; i < 4; i++) {
            // The four leading packets carry 0x01, with the end bit clear.
            assertEquals("packet " + (i + 1), 0x01, userInfo.packets.get(i)[1]);
        }
        assertEquals((byte) 0x81, userInfo.packets.get(4)[1]);
        // The reply expected for the user-info write pairs 0x03 with the end-marked 0x81.
        assertTrue(userInfo.isMatchForCMD((byte) 0x03, (byte) 0x81));

        BHCommandHolder alarms = BHCommandsFactory.createWriteAlarmCMD(new byte[40], null);
        assertEquals(0x02, alarms.packets.get(0)[1]);
        assertTrue(alarms.isMatchForCMD((byte) 0x02, (byte) 0x82));

        BHCommandHolder message = BHCommandsFactory.createMessageNotifyCMD(new byte[40], null);
        // 40 bytes need 3 packets at 16 each, so index 2 is the last and carries the end bit.
        assertEquals(0x02, message.packets.get(1)[1]);
        assertEquals((byte) 0x82, message.packets.get(2)[1]);
        assertTrue(message.isMatchForCMD((byte) 0x09, (byte) 0x82));
        BHCommandHolder call = BHCommandsFactory.createCallingNotifyCMD(new byte[40], null);
        assertEquals((byte) 0x81, call.packets.get(2)[1]);
        // Calls and messages share 0x09 in the reply but differ in the second byte, 0x81 against
        // 0x82.
        assertTrue(call.isMatchForCMD((byte) 0x09, (byte) 0x81));
    }
}
