package com.zaltator.protocol.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.LitePalApplication;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;

/**
 * The unit settings row as the app keeps it: saved once, changed the way CardDialogFragment does
 * (setToDefault for 0, assignment for 1, then updateAll) and read back by BHUserInfo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class ReceiveSettingDataStoreTest {

    @Test
    public void unitPicksReachTheStoredRowAndTheWatchBlock() {
        ReceiveSettingData settingData = new ReceiveSettingData();
        settingData.TUnit = 1;
        settingData.goalSteps = 10000;
        settingData.save();
        BHUserInfo userInfo = new BHUserInfo();
        assertTrue(userInfo.isFahrenheit());

        // Fahrenheit tapped, then Celsius, then imperial; OK writes them.
        ReceiveSettingData picks = new ReceiveSettingData();
        picks.TUnit = 1;
        picks.setToDefault("TUnit");
        picks.metricSystem = 1;
        picks.updateAll();

        assertFalse(userInfo.isFahrenheit());
        assertEquals(10000, LitePal.findFirst(ReceiveSettingData.class).goalSteps);
        ByteBuffer block = ByteBuffer.allocate(4);
        userInfo.bhUserUnitModel.getBytes(block);
        assertArrayEquals(new byte[]{0x04, 2, 1, 0}, block.array());

        userInfo.setFahrenheitEnabled(true);
        assertTrue(userInfo.isFahrenheit());
    }
}
