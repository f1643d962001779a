package app.ralnovan.ancs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class AncsHelper {

    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS
            = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    private static final String ENABLED_NOTIFICATION_LISTENERS
            = "enabled_notification_listeners";

    private static final String TAG = "AncsHelper";

    static boolean sDebug = false;

    public static void setDebug(boolean enable) {
        AncsHelper.sDebug = enable;
    }

    /**
     * 该方法用于检查是否启动权限.
     * @param ctx the context to use
     * @return false case无权限
     */
    public static boolean checkAncsPermission(Context ctx) {
        String pkgName = ctx.getPackageName();
        // The setting holds colon-separated flattened component names; null or empty means no
        // listener is enabled, which returns false.
        final String flat = Settings.Secure.getString(ctx.getContentResolver(),
                ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (String name : names) {
                final ComponentName cn = ComponentName.unflattenFromString(name);
                // Any component of this package counts, not one specific service class.
                if (cn != null &&
                        TextUtils.equals(pkgName, cn.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 跳转ANCS通知栏设置窗口. 这个权限需要手动设置在给予.  在通过{@link Activity#onActivityResult(int, int, Intent)} 方法检查权限.
     * @param activity Activity reference
     */
    public static void requestPermissionForAncs(Activity activity, int requestCode) {
        // Access is granted by hand on the settings screen; call checkAncsPermission when the
        // result comes back.
        activity.startActivityForResult(
                new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS), requestCode);
    }

    /**
     * like {@link AncsHelper#requestPermissionForAncs(Activity, int)}
     * but called by calling {@link Fragment#startActivityForResult(Intent, int)}.
     * @param fragment Fragment reference
     */
    public static void requestPermissionForAncs(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(
                new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS), requestCode);
    }

    /**
     * 检查是否已授予权限
     * @param context {@link Context}
     * @param permissions the permissions to check
     * @return true if all permissions are already granted, false otherwise
     */
    @SuppressLint("ObsoleteSdkInt")
    public static boolean hasPermissions(Context context, String... permissions) {
        // Below M this returns true before the null check, so a null context only throws on M and
        // later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Always return true for SDK < M
            Log.w(TAG, "hasPermissions: API version < M, returning true by default");
            return true;
        }
        // Verify that all required permissions have been granted
        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }
        // Stops at the first denied permission; with no permissions given the result is true.
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(context, perm)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取当前程序通知类型
     * @see AncsAppPlatform
     * @see UserDefaults#getAncsMask(Context)
     */
    public static int getAncsMask(Context context) {
        return UserDefaults.getAncsMask(context);
    }

    /**
     * 设置当前程序通知类型
     * @see UserDefaults#setAncsMask(Context, int)
     */
    public static void setAncsMask(Context context, int mask) {
        // The mask is stored before the broadcast, so anything reading UserDefaults afterwards
        // sees it too; a running AncsFilter updates its in-memory copy when the broadcast arrives.
        UserDefaults.setAncsMask(context, mask);
        Intent notifyIntent = new Intent();
        notifyIntent.setAction(AncsFilter.ACTION_ANCS_MASK_UPDATE);
        notifyIntent.putExtra(AncsFilter.EXTRA_ANCS_MASK_NEW, mask);
        context.sendBroadcast(notifyIntent);
    }

}
