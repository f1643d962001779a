/*
 * Integer codes for the commands handled by BHPlayControlHelper.onMusicControl. With @IntDef and
 * source retention, lint checks that only these constants are passed, while the values stay plain
 * ints at run time.
 */
package com.zaltator.protocol.features.playcontrol;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({
        BHPlayControlStatus.UNKNOWN,
        BHPlayControlStatus.PAUSE_PLAY,
        BHPlayControlStatus.PREV,
        BHPlayControlStatus.NEXT,
        BHPlayControlStatus.VOLUME_UP,
        BHPlayControlStatus.VOLUME_DOWN,
        BHPlayControlStatus.OPEN_SHOT,
        BHPlayControlStatus.CLOSE_SHOT,
        BHPlayControlStatus.FIND_PHONE,
        BHPlayControlStatus.FIND_STOP_PHONE
})
@Retention(RetentionPolicy.SOURCE)
public @interface BHPlayControlStatus {
    // UNKNOWN has no case in onMusicControl, so it does nothing.
    int UNKNOWN         = 0x00;
    int PAUSE_PLAY      = 0x01;
    int PREV            = 0x02;
    int NEXT            = 0x03;
    int VOLUME_UP       = 0x04;
    int VOLUME_DOWN     = 0x05;
    // The codes jump from 0x05 to 0x0a; 0x06 through 0x09 are not defined here.
    int OPEN_SHOT       = 0x0a;
    int CLOSE_SHOT      = 0x0b;
    int FIND_PHONE      = 0x0c;
    int FIND_STOP_PHONE = 0x0d;
}
