/*
 * Shows short toasts from any thread: the text is resolved on the caller's thread, then shown at
 * once on the main thread or posted to the main looper from any other thread.
 */
package app.ralnovan.assistant.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts through the application context; callable from any thread.
 */
public class ToastUtils {

    public static void toast(Context context, int textRes) {
        toast(context, context.getText(textRes));
    }

    public static void toast(Context context, final CharSequence text) {
        // The application context keeps a pending toast from holding on to an activity.
        final Context app = context.getApplicationContext();
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
