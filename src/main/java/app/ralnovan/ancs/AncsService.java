/*
 * Runs as the notification listener, turning posted notifications and phone call state changes
 * into broadcasts limited to this app's package. onNotificationPosted passes each notification
 * through a chain of filters (recent-call window, upgrade flag, AncsFilter mask, per-app state
 * from the database, ongoing and show-when flags) and sends the resulting text as
 * ACTION_NOTIFY_MESSAGE. The phone listener sends ACTION_NOTIFY_CALLING for ringing calls and
 * stamps mLastIncomingCallTime, which the notification path reads to drop messages for ten seconds
 * afterwards. onCreate sets up the mask receiver and the call listener, and onDestroy removes
 * both.
 */
package app.ralnovan.ancs;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.NoticePersonalInfo;

import java.util.List;

import org.litepal.LitePal;

/**
 * 本类为跑在后台的一个通知栏监听服务{@link NotificationListenerService}.
 * 目前有需要关注的广播有三个, 可参考{@link #getNotifyIntentFilter()}
 */
public class AncsService extends NotificationListenerService {
    private static final String TAG = "AncsService";

    /**
     * 目前有需要关注的广播有三个, 可参考{@link #getNotifyIntentFilter()}
     *
     * @see #getNotifyIntentFilter()
     */
    public static final String ACTION_NOTIFY_CALLING = "app.ralnovan.ancs.action.pro.calling";

    public static final String ACTION_NOTIFY_MESSAGE = "app.ralnovan.ancs.action.pro.message";

    public static final String ACTION_NOTIFY_END_CALL = "app.ralnovan.ancs.action.pro.end.call";


    /**
     * Carries the message text for ACTION_NOTIFY_MESSAGE, or the caller's contact name or number
     * for ACTION_NOTIFY_CALLING.
     */
    public static final String EXTRA_NOTIFICATION_TEXT = "app.ralnovan.ancs.pro.EXTRA_NOTIFICATION_TEXT";


    /**
     * Set only on calling broadcasts; this class sends the value "ringing".
     */
    public static final String EXTRA_NOTIFICATION_CALL_TYPE = "app.ralnovan.ancs.EXTRA_NOTIFICATION_CALL_TYPE";

    private AncsFilter mAncsFilter;

    /**
     * Receivers of this service's broadcasts register with this filter; each call builds a fresh
     * instance.
     */
    public static IntentFilter getNotifyIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NOTIFY_CALLING);
        filter.addAction(ACTION_NOTIFY_MESSAGE);
        filter.addAction(ACTION_NOTIFY_END_CALL);
        return filter;
    }

    // region Override Methods


    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int callState, String incomingNumber) {
            super.onCallStateChanged(callState, incomingNumber);
// While BHDataManager.isDialPlateUpgrade is true, every call state change is ignored, including
// hang-up reporting.
if(BHDataManager.isDialPlateUpgrade) return;
            // 2 and 0 are TelephonyManager.CALL_STATE_OFFHOOK and CALL_STATE_IDLE, so
            // writeHangUpInfo runs both when a call goes off hook and when the line returns to
            // idle.
            if (callState == 2||callState == 0){
                Log.d(TAG, "挂断");
                BHUartBinder.getInstance().writeHangUpInfo();
            }
            if (callState == TelephonyManager.CALL_STATE_RINGING) { // 铃声响起
                dLog("onCallStateChanged: incomingNumber = "
                        + incomingNumber);
                // An empty number sends no broadcast and leaves the ten-second message window
                // unchanged.
                if (!TextUtils.isEmpty(incomingNumber)) {
                    onIncomingCall(incomingNumber, "ringing");
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mAncsFilter = new AncsFilter(getApplicationContext());
        // The mask receiver is registered before any notification is handled; onDestroy
        // unregisters it.
        mAncsFilter.register(this);

        // 接听来电、等待通话后接通、拒接
        final TelephonyManager teleMgr =
                (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (teleMgr != null) {
            // A null manager simply leaves call events unobserved.
            teleMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning the base binder keeps the system's listener connection working.
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAncsFilter.unregister(this);

        final TelephonyManager teleMgr =
                (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (teleMgr != null) {
            // LISTEN_NONE detaches the same listener instance that onCreate registered.
            teleMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public StatusBarNotification[] getActiveNotifications() {
        return super.getActiveNotifications();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    /**
     * Epoch millis of the last ringing call, set in onIncomingCall; starting at 0 leaves the first
     * notifications unfiltered.
     */
    private long mLastIncomingCallTime = 0;
    /**
     * onNotificationPosted各种不同APP获取title,icon等信息，注意：不同版本（沉浸模式，普通模式和横幅模式）
     * @param sbn 参考
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        // Example: ringing at 100000 ms, a notification at 105000 gives 5000 < 10000 and is
        // dropped; one at 110000 gives 10000 and passes.
        if (System.currentTimeMillis() - mLastIncomingCallTime < 10 * 1000){ //过滤来电后10s内的消息
            return;
        }

        //判断表盘升级是否过滤
        if(BHDataManager.isDialPlateUpgrade) return;


        String pckName = sbn.getPackageName();
        //忽略该应用的通知
        if (pckName.equals("com.findtheway")) return;
        // Apps whose platform bit is off in the ANCS mask are not forwarded.
        if (!mAncsFilter.isPckEnabled(pckName)) return;


        // Rows with flag "0" list packages with a per-app state. The first row matching pckName
        // decides: state 1 lets the notification through and any other state drops it; a package
        // with no row passes.
        List<NoticePersonalInfo> list = LitePal.select("packageName","state")
                .where("flag = ?","0")
                .find(NoticePersonalInfo.class);
        for (int i=0;i<list.size();i++){
            String pack = list.get(i).packageName;
            if (pack.equals(pckName)) {
                int state = list.get(i).state;
                if (state ==1) {
                    break;
                }else{
                    return;
                }
            }
        }



        Notification notification = sbn.getNotification();
        // Without extras there is no title, text or show-when flag to read, so the notification is
        // dropped.
        if (notification == null || notification.extras == null) {
            Log.d(TAG, "onNotificationPosted: notification == null");
            return;
        }


        boolean isLineApp = pckName.equals(AncsAppPlatform.Line.getPackageName());
        /* 通知是否正在显示 */
        boolean isNotifyOngoing = (notification.flags
                & Notification.FLAG_ONGOING_EVENT) == Notification.FLAG_ONGOING_EVENT;
        // 持续显示的通知只对Line放行
        if (isNotifyOngoing && !isLineApp) {
            return;
        }

        Bundle extras = notification.extras;
        dLog("onNotificationPosted: notification.extras = " + extras.toString());
        dLog("onNotificationPosted: notification.tickerText = " + notification.tickerText);

        /* 通知显示时间 */
        boolean noShowTimeAlert = !extras.getBoolean(Notification.EXTRA_SHOW_WHEN, false);
        // The default false means a notification lacking EXTRA_SHOW_WHEN is dropped, as well as
        // one that sets it to false.
        if (noShowTimeAlert) {
            Log.d(TAG, "onNotificationPosted: showWhen = false");
            return;
        }

        boolean isWhatsApp = pckName.equals(AncsAppPlatform.WhatsApp.getPackageName());
        String msg = null;
        // WhatsApp和Line通过Title + Text获取信息
        if (!TextUtils.isEmpty(notification.tickerText) && !isWhatsApp && !isLineApp) {
            msg = notification.tickerText.toString();
        } else {
            String msgTitle = extras.getString(Notification.EXTRA_TITLE);
            String msgText = extras.getString(Notification.EXTRA_TEXT);
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(msgTitle)) {
                sb.append(msgTitle).append(":");
            }
            if (!TextUtils.isEmpty(msgText)) {
                sb.append(msgText);
            }
            msg = sb.toString();
        }
        if (TextUtils.isEmpty(msg)) {
            Log.d(TAG, "onNotificationPosted: sending message is empty");
            return;
        }

        messageBroadcast(msg);
    }



    /**
     * 来电.
     * 需要READ_CONTACTS权限.
     * @param number 电话号码...
     */
    private void onIncomingCall(String number, String callType) {

        // hasPermissions also returns true below API 23, so the lookup is tried there without a
        // runtime check.
        if (AncsHelper.hasPermissions(getBaseContext(), Manifest.permission.READ_CONTACTS)) {
            String contactName = getContactName(number);
            // 当查找不到联系人时, 使用电话号码
            if (contactName != null) {
                number = contactName;
            }
        }
        if (callType.equals("ringing")) {
            // Only ringing calls start the window that onNotificationPosted uses to drop messages.
            mLastIncomingCallTime = System.currentTimeMillis();
        }
        callBroadcast(number, callType);
    }

    private void callBroadcast(String msg, String callType) {
        Intent callIntent = new Intent();
        callIntent.setAction(ACTION_NOTIFY_CALLING);
        // setPackage restricts delivery to receivers in this app's own package.
        callIntent.setPackage(getPackageName());
        callIntent.putExtra(EXTRA_NOTIFICATION_TEXT, msg);
        callIntent.putExtra(EXTRA_NOTIFICATION_CALL_TYPE, callType);
        sendBroadcast(callIntent);
    }

    private void messageBroadcast(String msg) {
        Intent smsIntent = new Intent();
        smsIntent.setAction(ACTION_NOTIFY_MESSAGE);
        smsIntent.setPackage(getPackageName());
        smsIntent.putExtra(EXTRA_NOTIFICATION_TEXT, msg);
        sendBroadcast(smsIntent);
    }

    // endregion

    private String getContactName(String phoneNumber) {
        String contactName = null;
        try {
            ContentResolver cr = getApplicationContext().getContentResolver();
            String comlumns[] =
                    {PhoneLookup._ID, PhoneLookup.NUMBER, PhoneLookup.DISPLAY_NAME, PhoneLookup.TYPE,
                            PhoneLookup.LABEL};
            Uri uri =
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(phoneNumber));
            // The PhoneLookup filter URI matches the number against stored contacts; only the
            // first row's DISPLAY_NAME is read.
            Cursor cursor = cr.query(uri, comlumns, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
                    contactName = cursor.getString(nameIndex);
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Any failure is logged and yields null, so the caller keeps the raw number.
            e.printStackTrace();
        }
        return contactName;
    }

    private void dLog(String msg) {
        // Debug output is gated by AncsHelper.sDebug, which setDebug toggles.
        if (AncsHelper.sDebug)
            Log.d(TAG, msg);
    }
}
