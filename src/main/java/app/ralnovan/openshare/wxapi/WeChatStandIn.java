// Stand-in for the WeChat SDK, which cannot exist here: registering does nothing and WeChat is
// never installed, so a WeChat share only reports that.
package app.ralnovan.openshare.wxapi;

import android.content.Context;

public class WeChatStandIn {

    public static void registerApp(Context context, String appId) {
    }

    public static boolean isWeChatInstalled(Context context) {
        return false;
    }
}
