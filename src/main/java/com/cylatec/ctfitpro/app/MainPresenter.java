/*
 * Connects the main screen to the device protocol layer: lifecycle events go to BHDataManager and
 * BHUartBinder, GPS requests arrive through a BHGpsReceiver, and alarm and user-info progress is
 * shown as toasts. A GPS request opens the sport tab through MainActivity.showAgpsFragment while
 * the presenter is started, and otherwise posts a local notification that reopens MainActivity.
 * Observer callbacks and the delayed waiting-action check both run through one Handler, so their
 * UI work happens on the thread that built the presenter. A second, context-only constructor runs
 * the created, start and stop hooks back to back; MyApplication uses it as a startup fallback.
 */
package com.cylatec.ctfitpro.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.BHGpsTypeData;
import com.zaltator.protocol.extension.BHWaitingAction;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.protocol.receiver.BHGpsReceiver;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.SportFragment;
import com.cylatec.ctfitpro.app.util.AppUtils;

public class MainPresenter implements BHGpsReceiver.Callback {

    /**
     * mContext is set only by the Context constructor, mActivity and mainActivity only by the
     * MainActivity constructor; getContext and requireNotificationManager pick whichever is
     * present.
     */
    private Context mContext;
    private Activity mActivity;
    private MainActivity mainActivity;
    /**
     * Registered in onCreate and unregistered in onDestroy, both with the application context and
     * this same receiver instance.
     */
    private final BHGpsReceiver mGpsReceiver = new BHGpsReceiver(this);
    /**
     * Created only by the MainActivity constructor, on the calling thread's looper.
     */
    private Handler mHandler;
    /**
     * The id must match the one given to NotificationCompat.Builder in postLocalNotification; id
     * and name share one string.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "CTFIT: GPS Request";
    private static final String NOTIFICATION_CHANNEL_NAME = "CTFIT: GPS Request";

    /**
     * True between onStart and onStop; MainActivity can skip onStart while an AppUtils flag is
     * set, leaving this false for that start.
     */
    private boolean mActivityStarted = false;

    /**
     * Keeps only the context, so mActivity, mainActivity and mHandler stay null; the start and
     * stop hooks run immediately with the app name.
     */
    public MainPresenter(Context context) {
        mContext = context;
        BHDataManager.getInstance().onMainActivityCreated();
        BHUartBinder.getInstance().onMainActivityCreated(context);
        BHDataManager.getInstance().onMainActivityStart(context.getString(R.string.app_name));
        BHUartBinder.getInstance().onMainActivityStart(context);
        BHDataManager.getInstance().onMainActivityStop();
        BHUartBinder.getInstance().onMainActivityStop(context);
    }

    /**
     * Builds the Handler and, on Android O and later, the notification channel before any
     * notification can be posted.
     */
    public MainPresenter(MainActivity activity) {
        mActivity = activity;
        mainActivity = activity;
        mHandler = new Handler();
        initNotificationChannel();
    }

    public void onCreate() {
        // MyApplication's four-second check runs its fallback only while AppUtils.startTime is
        // later than this endTime.
        AppUtils.endTime = System.currentTimeMillis();
        Logger.d("  时间onCreate   " + System.currentTimeMillis());
        BHDataManager.getInstance().onMainActivityCreated();
        BHUartBinder.getInstance().onMainActivityCreated(getContext());
        BHDataManager.registerGpsReceiver(mActivity.getApplicationContext(), mGpsReceiver);
    }

    public void onStart(Context context) {
        mActivityStarted = true;

        // Clears every notification this app has shown, including a GPS prompt from
        // postLocalNotification, once the screen starts again.
        requireNotificationManager().cancelAll();

        BHDataManager.getInstance().onMainActivityStart(context.getString(R.string.app_name));
        BHUartBinder.getInstance().onMainActivityStart(getContext());

        // Observe saving/reading of alarms and saving of user info.
        BHDataManager.getInstance().registerNotificationForSavingAlarms(mObserver);
        BHDataManager.getInstance().registerNotificationForSavingUserInfo(mObserver);

        // One second later GpsWaitingRunnable checks for a pending action or the open-AGPS intent;
        // onDestroy removes it if still queued.
        mHandler.postDelayed(new GpsWaitingRunnable(), 1000);
    }

    public void onStop() {
        mActivityStarted = false;
        BHDataManager.getInstance().onMainActivityStop();
        BHUartBinder.getInstance().onMainActivityStop(getContext());
        // Unregistering here pairs with the registration in onStart, so a stop/start cycle leaves
        // a single registration.
        BHDataManager.getInstance().unregisterNotificationForSavingAlarms(mObserver);
        BHDataManager.getInstance().unregisterNotificationForSavingUserInfo(mObserver);
    }

    public void onDestroy() {
        BHDataManager.unregisterGpsReceiver(mActivity.getApplicationContext(), mGpsReceiver);
        try {
            // Queued GpsWaitingRunnable and HandleNotificationRunnable posts are dropped before
            // the protocol layer is told about destruction.
            mHandler.removeCallbacksAndMessages(null);
            BHDataManager.getInstance().onMainActivityDestroy();
            BHUartBinder.getInstance().onMainActivityDestroy(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onOpenGpsRequest(int type) {
        // Action 1 opens GPS in the sport tab; when not started the user is prompted through a
        // notification instead.
        if (mActivityStarted) {
            mainActivity.showAgpsFragment(1, type);
        } else {
            postLocalNotification(mActivity.getString(R.string.agps_notification_open_gps));
        }
    }

    @Override
    public void onStopGpsRequest() {
        // Only acts while flag is 1. In the foreground it shows the sport tab if started and a
        // notification otherwise; in the background it calls showAgpsFragment with action 2 and
        // BHGpsTypeData.mSportType directly.
        if (SportFragment.flag == 1) {
            if (MyApplication.isForeground) {
                if (mActivityStarted) {
                    mainActivity.showAgpsFragment(2, BHGpsTypeData.mSportType);
                } else {
                    postLocalNotification(mActivity.getString(R.string.agps_notification_stop_gps));
                }

            } else {
                mainActivity.showAgpsFragment(2, BHGpsTypeData.mSportType);
            }
        }

    }

    @Override
    public void onCancelGpsRequest() {
        mainActivity.showAgpsFragment(3, 0);
    }

    private void postLocalNotification(CharSequence ticker) {
        Intent intent = new Intent();
        intent.setClass(getContext(), MainActivity.class);
        // SINGLE_TOP reuses a MainActivity already on top instead of creating another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Serves as both the PendingIntent request code and the notification id, so a new prompt
        // replaces the previous one instead of stacking.
        final int requestCode = 0x1001;
        final PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), requestCode, intent, 0);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(mActivity.getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                .setShowWhen(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_running)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentText(ticker)
                .setTicker(ticker);
        // Below O there are no channels, so a title, a different small icon and an accent colour
        // are set; from O only the app icon replaces the ic_running icon set above.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            builder.setContentTitle(AppUtils.getAppName(mActivity));
            builder.setSmallIcon(R.mipmap.notification_icon_agps);
            //Notification bar color
            builder.setColor(getContext().getResources().getColor(R.color.color_agps_result_header_bg));
        } else {
            builder.setSmallIcon(R.mipmap.app_icon);
        }

        final NotificationManager notificationManager = requireNotificationManager();
        if (null != notificationManager) {
            notificationManager.notify(requestCode, builder.build());
        }
    }

    private Context getContext() {
        if (null == mActivity) {
            return mContext.getApplicationContext();
        }
        return mActivity.getApplicationContext();
    }

    private NotificationManager requireNotificationManager() {
        if (null == mActivity) {
            return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void initNotificationChannel() {
        final NotificationManager notificationManager = requireNotificationManager();
        if (null != notificationManager && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Callbacks are re-posted to mHandler so the toast is shown on the handler's thread whichever
     * thread notifies.
     */
    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void receivedNotification(String name, Object value) {
            mHandler.post(new HandleNotificationRunnable(name));
        }
    };

    private class GpsWaitingRunnable implements Runnable {

        @Override
        public void run() {
            // (1) A pending waiting action takes priority.
            final BHWaitingAction waitingAction = BHDataManager.getInstance().mWaitingAction;
            // A valid, not yet handled waiting action is checked first, and its id is passed as
            // the action with type 0; the intent check is then skipped.
            if (null != waitingAction && waitingAction.isValid() && !waitingAction.isHandled()) {
                mainActivity.showAgpsFragment(waitingAction.getActionId(), 0);
                return;
            }

            // (2) Show the AGPS view when launched with the open-AGPS intent action.
            final Intent intent = mActivity.getIntent();
            // An intent carrying this action opens the sport tab without passing an action.
            if (null != intent && "app.ralnovan.agps.pro.INTENT_ACTION_OPEN_AGPS_VIEW".equals(intent.getAction())) {
                mainActivity.showAGpsFragment();
            }
        }
    }

    private class HandleNotificationRunnable implements Runnable {
        private final String notificationName;

        public HandleNotificationRunnable(String name) {
            notificationName = name;
        }

        @Override
        public void run() {
            // Names outside these cases are ignored; a null name would throw a
            // NullPointerException from the string switch.
            switch (notificationName) {
                case "SAVING_ALARMS":
                    ToastUtils.toast(mActivity, R.string.settings_alarms_saving);
                    break;
                case "SAVING_ALARMS_FAILED":
                    ToastUtils.toast(mActivity, R.string.settings_alarms_saving_failed);
                    break;
                case "SAVING_ALARMS_SUCCESS":
                    ToastUtils.toast(mActivity, R.string.settings_alarms_saving_success);
                    break;
                case "SAVING_USERINFO":
                    ToastUtils.toast(mActivity, R.string.settings_saving);
                    break;
                case "SAVING_USERINFO_SUCCESS":
                    ToastUtils.toast(mActivity, R.string.settings_saving_success);
                    break;
                case "SAVING_USERINFO_FAILED":
                    ToastUtils.toast(mActivity, R.string.settings_saving_failed);
                    break;
                case "READING_ALARMS":
                    ToastUtils.toast(mActivity, R.string.settings_alarms_syncing);
                    break;
                case "READING_ALARMS_SUCCESS":
                    ToastUtils.toast(mActivity, R.string.settings_alarms_syncing_success);
                    break;
                case "READING_ALARMS_FAILED":
                    ToastUtils.toast(mActivity, R.string.settings_alarms_syncing_failed);
                    break;
            }
        }
    }
}
