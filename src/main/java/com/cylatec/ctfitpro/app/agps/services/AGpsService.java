/*
 * Records a GPS workout as a bound and started service. startAGps moves status from NORMAL to
 * TRACKING, puts the service in the foreground with a notification, subscribes the inner listener
 * to GPS updates and starts the LocationRecorder. Each fix is added to the recorder, refreshes the
 * ongoing notification and is passed on to the Callback. stopAGps reverses these steps, posts a
 * finish notification built from the recorder, leaves the foreground and releases the wake lock.
 * Clients reach the instance through AGpsServiceBinder and should set the callback before
 * startAGps, because onAGpsStart and the wake lock depend on it.
 */
package com.cylatec.ctfitpro.app.agps.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.zaltator.protocol.Logger;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.MainActivity;
import com.cylatec.ctfitpro.app.agps.models.LocationRecorder;

public class AGpsService extends Service {

	public static String getServiceName() {
		return AGpsService.class.getName();
	}

	@AGpsStatus
	private int mStatus = AGpsStatus.NORMAL;
	private PowerManager pm ;
	/**
	 * A partial wake lock keeps the CPU running while the screen is off. It is acquired without a
	 * timeout, so only stopAGps releases it.
	 */
	private PowerManager.WakeLock wakeLock;

	private AGpsLocationManager mLocationManager;
	private AGpsLocationListener mLocationListener;
	private LocationRecorder mLocationRecorder;

	private Callback mCallback;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationRecorder = new LocationRecorder(this);
		mLocationManager = new AGpsLocationManager(this);
		mLocationListener = new AGpsLocationListener();
		// The channel must exist before the first notification is posted on API 26 and later.
		createAGpsNotificationChannel(this);
		pm = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myAGPS:MyWakeLock");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder, and each binder gives back this same service.
		return new AGpsServiceBinder(this);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
        //如果没有在进行gps运动，则直接销毁自己
		if (!isTracking()) {
			stopSelf();
		}
		// Returning true makes the system call onRebind when clients bind again later.
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// START_STICKY asks the system to recreate the service after killing it; the intent may
		// then be null, and it is not read here.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocationManager = null;
		mLocationRecorder.closeSpeech();
		mLocationRecorder = null;
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public void setVoiceEnable(boolean enable) {
		mLocationRecorder.setVoiceEnable(enable);
	}

	public void startAGps(int sportType, boolean isForce) {
		// Calls made while already tracking are ignored, so a track cannot be started twice.
		if (mStatus == AGpsStatus.NORMAL) {
            mStatus = AGpsStatus.TRACKING;
			String content = mLocationRecorder.prepareStartNotification();
			postStartNotification(content);

			mLocationManager.startUpdatingLocation(mLocationListener);

			mLocationRecorder.startTracking(sportType, isForce);
			
			if (mCallback != null) {
				mCallback.onAGpsStart(mLocationRecorder);
				// Acquire is gated on mCallback being non-null; stopAGps releases the lock
				// whenever it is held.
				wakeLock.acquire();
			}
		}
	}

	public void stopAGps() {
		if (mStatus == AGpsStatus.NORMAL) {
			return;
		}

		mStatus = AGpsStatus.NORMAL;

		mLocationManager.stopUpdatingLocation(mLocationListener);

		mLocationRecorder.finishTracking();

		// The text is prepared after finishTracking, so it comes from the recorder's finished
		// state.
		String contentText = mLocationRecorder.prepareNotification();
		postStopNotification(contentText);

		//必须先停止后再调用这个
		if (mCallback != null) {
			mCallback.onAGpsStop(mLocationRecorder);
		}
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	public boolean isTracking() {
		return mStatus == AGpsStatus.TRACKING;
	}

	public boolean isTrackPaused() {
		return mStatus == AGpsStatus.PAUSED;
	}

	public LocationRecorder getLocationRecorder() {
		return mLocationRecorder;
	}

	public void clear() {
		mLocationRecorder.clear();
	}

	public interface Callback {
		void onAGpsStart(LocationRecorder locationRecorder);

		void onLocationChanged(Location location, LocationRecorder locationRecorder);

		void onAGpsStop(LocationRecorder locationRecorder);
	}

	private class AGpsLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if (location == null) {
				return;
			}

			Logger.d("location changed: (%f, %f)", location.getLatitude(), location.getLongitude());
			// The point is added before the notification and callback run, so both see the new
			// location.
			mLocationRecorder.addLocation(location);

			String contentText = mLocationRecorder.prepareNotification();
			updateTrackingNotification(contentText);

			if (mCallback != null) {
				mCallback.onLocationChanged(location, mLocationRecorder);
			}

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// do nothing...
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

	}

	/**
	 **********************************************************
	 * GPS Notification (8.0 适配版本)
	 **********************************************************
	 */
	private static final int PENDING_REQUEST_CODE = 0x9001;
	/**
	 * Action set on the intent that MainActivity receives when the user taps a tracking
	 * notification.
	 */
	public static final String INTENT_ACTION_OPEN_AGPS_VIEW = "app.ralnovan.agps.pro.INTENT_ACTION_OPEN_AGPS_VIEW";

	/**
	 * All of these notifications share one id, so each post replaces the last one, including the
	 * foreground one.
	 */
	private static final int NOTIFICATION_ID = 0x85;

	private static final String AGPS_NOTIFICATION_CHANNEL_NAME = "AGPS";
	private static final String AGPS_NOTIFICATION_CHANNEL_ID = "app.ralnovan.agps.pro.notification";

	/**
	 * 在 8.0 及以上系统创建 AGPS 通知渠道
	 *
	 * @param context app 上下文对象
	 */
	private static void createAGpsNotificationChannel(Context context) {
		// Notification channels exist only from API 26 (O) onward.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}

		// NotificationManager
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager == null) {
			return;
		}

		// 配置 channel
		NotificationChannel channel = new NotificationChannel(AGPS_NOTIFICATION_CHANNEL_ID, AGPS_NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

		// Creating a channel whose id already exists does not reset the user's settings for it, so
		// calling this on every onCreate does no harm.
		notificationManager.createNotificationChannel(channel);
	}

	private void postStartNotification(String detail) {

		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.setAction(INTENT_ACTION_OPEN_AGPS_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The same request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, and SINGLE_TOP
		// reuses a MainActivity instance already on top of its task.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, PENDING_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = newAGpsNotificationBuilder();
		builder.setContentTitle(getString(R.string.agps_notification_sport_started));
		builder.setOngoing(true).setOnlyAlertOnce(true).setContentText(detail).setTicker(detail).setContentIntent(pendingIntent);

		Notification notification = builder.build();
		postAGpsNotification(notification);
		startForeground(NOTIFICATION_ID, notification);
	}
	/**
	 * Set per service instance, so the package-named channel is created at most once per instance.
	 */
	private boolean isCreateChannel = false;
	private void updateTrackingNotification(String detail) {

		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.setAction(INTENT_ACTION_OPEN_AGPS_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, PENDING_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = newAGpsNotificationBuilder();
		builder.setContentTitle(getString(R.string.agps_notification_sport_ongoing));
		builder.setOngoing(true).setOnlyAlertOnce(true).setContentText(detail).setTicker(detail).setContentIntent(pendingIntent);

		postGpsBackgroundNotificationBuilder(builder.build());
		startForeground(NOTIFICATION_ID, builder.build());
	}

	private void postGpsBackgroundNotificationBuilder(Notification builder) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (manager != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// This channel's id is the package name and its name is the AGPS channel-id
				// string, which makes it separate from the channel the builder posts to.
				String channelId = getPackageName();
				// 自8.0系统开始需要通知渠道
				if (!isCreateChannel) {
					NotificationChannel notificationChannel = new NotificationChannel(channelId,
							AGPS_NOTIFICATION_CHANNEL_ID,
							NotificationManager.IMPORTANCE_DEFAULT);
					// 是否启用指示灯
					notificationChannel.enableLights(true);
					// 指示灯颜色
					notificationChannel.setLightColor(Color.BLUE);
					// 是否在久按桌面图标时显示此渠道的通知
					notificationChannel.setShowBadge(true);
					manager.createNotificationChannel(notificationChannel);
					isCreateChannel = true;
				}
			}

			manager.notify(NOTIFICATION_ID, builder);
		}


	}

	private NotificationCompat.Builder newAGpsNotificationBuilder() {

		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,
				AGPS_NOTIFICATION_CHANNEL_ID);
		notificationBuilder.setDefaults(0xffffffff);

		// Below API 26 a separate small icon is used; newer versions use the app icon.
		if (Build.VERSION.SDK_INT < 26) { //small icon for 7
			notificationBuilder.setSmallIcon(R.mipmap.notification_icon_agps);
		} else {
			notificationBuilder.setSmallIcon(R.mipmap.app_icon);
		}

		return notificationBuilder;
	}

	private void postStopNotification(String detail) {

		NotificationCompat.Builder notificationBuilder = newAGpsNotificationBuilder();
		notificationBuilder.setContentTitle(getString(R.string.agps_notification_sport_finish));
		notificationBuilder.setOngoing(false).setOnlyAlertOnce(true).setAutoCancel(true).setContentText(detail).setTicker(detail);

		Notification notification = notificationBuilder.build();
		postAGpsNotification(notification);

		// stopForeground(false) keeps the finish notification on screen; autoCancel removes it
		// when it is tapped.
		stopForeground(false);
	}

	private void postAGpsNotification(Notification notification) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.notify(NOTIFICATION_ID, notification);
		}
	}

}
