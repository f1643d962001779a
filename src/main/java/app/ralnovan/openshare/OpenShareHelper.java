/*
 * Process-wide share setup: a static WeChat app id that init hands to WeChatStandIn.registerApp,
 * plus a helper that renders an activity's current window into a bitmap.
 */
package app.ralnovan.openshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.ralnovan.openshare.wxapi.WeChatStandIn;

public class OpenShareHelper {
    private static final OpenShareHelper INSTANCE = new OpenShareHelper();
    /**
     * Read by init, so setAppIdForWeChat has to run first or null is registered.
     */
    private static String sWeChatAppId;

    public static void setAppIdForWeChat(String appId) {
        sWeChatAppId = appId;
    }

    public static OpenShareHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        WeChatStandIn.registerApp(context.getApplicationContext(), sWeChatAppId);
    }

    /**
     * A bitmap of the activity's window as it is drawn now; null before the first layout.
     */
    public static Bitmap captureScreen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Before layout the decor has zero size, and Bitmap.createBitmap rejects zero dimensions.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            return null;
        }
        // ARGB_8888 takes 4 bytes a pixel: a 1080 x 2340 window needs about 10 MB.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }
}
