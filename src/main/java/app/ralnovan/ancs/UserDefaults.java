package app.ralnovan.ancs;

import android.content.Context;

/**
 * The ANCS mask (bits as in AncsAppPlatform), kept in the shared "UserDefaults" preferences file.
 */
class UserDefaults {
    private static final String KEY_ANCS_MASK = "KEY_ANCS_MASK";

    static int getAncsMask(Context context) {
        return com.zaltator.protocol.UserDefaults.get(KEY_ANCS_MASK, 0x1fff, context);
    }

    static void setAncsMask(Context context, int mask) {
        com.zaltator.protocol.UserDefaults.put(KEY_ANCS_MASK, mask, context);
    }
}
