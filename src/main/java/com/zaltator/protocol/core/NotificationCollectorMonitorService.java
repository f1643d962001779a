/*
 * Keeps a foreground service running that, each time it is started, checks whether AncsService
 * runs in this app's process and, if it does not, disables and then re-enables the AncsService
 * component. The check and the toggle happen in onStartCommand, and START_STICKY has the system
 * start the service again after it is killed.
 */
package com.zaltator.protocol.core;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.ralnovan.ancs.AncsService;

import com.zaltator.protocolz5.R;

import java.util.List;

public class NotificationCollectorMonitorService extends Service {

    private static final String CHANNEL_ID_LOCATION = "message_notification_pro";

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 26) {
            // The channel id matches BleProfileService's; if that service created the channel
            // first, this call keeps its IMPORTANCE_NONE, because an existing channel's importance
            // is not changed.
            final NotificationChannel channel = new NotificationChannel(CHANNEL_ID_LOCATION, "Running", NotificationManager.IMPORTANCE_LOW);
            final NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (service != null)
                service.createNotificationChannel(channel);
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID_LOCATION);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setSmallIcon(R.mipmap.app_icon);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setOngoing(false).setOnlyAlertOnce(true).setAutoCancel(true).setContentText("running");
            final Notification notification = builder.build();
            // 绑定到服务中去
            startForeground(1, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ensureCollectorRunning();
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service works only through start commands.
        return null;
    }

    private void ensureCollectorRunning() {
        ComponentName collectorComponent = new ComponentName(this, AncsService.class);
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        boolean collectorRunning = false;
        // Since API 26, getRunningServices returns only the caller's own services, and a service
        // counts as running only if it is AncsService and its pid matches this process.
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        // A null list skips the toggle as if the collector were running.
        if (runningServices == null) {
            return;
        }
        for (ActivityManager.RunningServiceInfo service : runningServices) {
            if (service.service.equals(collectorComponent)) {
                if (service.pid == android.os.Process.myPid()) {
                    collectorRunning = true;
                }
            }
        }

        if (!collectorRunning) {
            toggleNotificationListenerService();
        }

    }

    private void toggleNotificationListenerService() {
        ComponentName componentName = new ComponentName(this, AncsService.class);
        PackageManager pm = getPackageManager();
        // Disabling and re-enabling the component with DONT_KILL_APP keeps the app process alive
        // while the component's state changes.
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
