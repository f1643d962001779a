/*
 * Connects a screen to the data manager's user info. onStart observes the "UserInfo_pro" key, and
 * each change passes the manager's current userInfoExtension to the listener; onStop removes the
 * observer. Save-progress notifications show saving, success or failure toasts. trySaveSettings
 * skips the save when the given info equals the cached copy; otherwise it saves and shows the
 * result through BaseManager's code-to-toast mapping.
 */
package com.cylatec.ctfitpro.app.managers;

import android.content.Context;
import android.util.Log;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHUserInfo;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.cylatec.ctfitpro.R;

public class UserInfoDelegate extends BaseManager implements JKVObserver {

    private Context mContext;

    public interface OnUserInfoUpdateListener {
        void onUserInfoUpdate(BHUserInfo userInfo);
    }

    private OnUserInfoUpdateListener mOnUserInfoUpdateListener;

    public UserInfoDelegate(Context context, OnUserInfoUpdateListener listener) {
        mContext = context;
        mOnUserInfoUpdateListener = listener;
    }

    private BHDataManager getDataManager() {
        return BHDataManager.getInstance();
    }

    @Override
    public void onStart() {
        BHDataManager.getInstance().addObserverForKey(this, "UserInfo_pro");
    }

    @Override
    public void onStop() {
        BHDataManager.getInstance().removeObserver(this, "UserInfo_pro");
    }

    @Override
    public void observeValue(Object o, String s, String change) {
        if (change.equals("com.davergame.util.jkvo.kvo.did.change")) {
            if (s.equals("UserInfo_pro")) {
                // The value is read from the manager rather than from the event's object argument.
                BHUserInfo userInfo = BHDataManager.getInstance().userInfoExtension;
                notifyUserInfoUpdate(userInfo);
            }
        }
    }

    @Override
    public void receivedNotification(String s, Object o) {
        // Notification names other than the three save states are ignored.
        switch (s) {
            case "SAVING_USERINFO":
                ToastUtils.toast(mContext, R.string.settings_saving);
                break;

            case "SAVING_USERINFO_SUCCESS":
                ToastUtils.toast(mContext, R.string.settings_saving_success);
                break;

            case "SAVING_USERINFO_FAILED":
                ToastUtils.toast(mContext, R.string.settings_saving_failed);
                Log.d("ProfileFramgent", "Saving Userinfo failed");

                break;


            default:
                break;
        }
    }

    private void notifyUserInfoUpdate(BHUserInfo userInfo) {
        if (mOnUserInfoUpdateListener != null) {
            mOnUserInfoUpdateListener.onUserInfoUpdate(userInfo);
        }
    }

    public void trySaveSettings(BHUserInfo userInfo) {
        // userInfo must be non-null; equality follows BHUserInfo.equals against the cached copy.
        if (userInfo.equals(getDataManager().userInfoExtension)) {
            Logger.d("toSaveUserInfo is equal to cached.");
            return;
        }

        // The code returned by the save decides which toast, if any, appears.
        int code = BHDataManager.getInstance().saveUserInfo(userInfo);
        alertRequestResult(mContext, code);
    }

}
