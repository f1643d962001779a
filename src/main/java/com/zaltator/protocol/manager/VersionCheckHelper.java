/*
 * Fetches the firmware version file over HTTP on a new thread for each call, parses it into
 * FmUpdateData and reports the outcome through the delegate by posting to one main-looper Handler.
 * A null body from NetUrlConnection means the request failed. A body that does not parse, or
 * parses without Build or FileURL, means no result was found. Callers reach it through the lazily
 * created single instance.
 */
package com.zaltator.protocol.manager;

import android.os.Handler;
import android.os.Looper;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.features.update.FmUpdateData;
import com.google.gson.Gson;

/**
 * Asks the firmware version server for the newest build. The request runs on its own thread;
 * every callback arrives on the main thread, onChecking first and then exactly one of
 * onFailed, onResultNotFound or onResult.
 */
public class VersionCheckHelper {
    private static VersionCheckHelper ourInstance;

    public static VersionCheckHelper getInstance() {
        if (ourInstance == null) {
            ourInstance = new VersionCheckHelper();
        }
        return ourInstance;
    }

    public interface IVersionCheckDelegate {
        void onChecking();

        void onFailed(int code);

        void onResultNotFound();

        void onResult(int code, Object result);
    }

    private static final int CHECK_FAILED = 0x22;
    private static final int CHECK_FOUND = 0x21;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private VersionCheckHelper() {
    }

    /**
     * Same as the other overload with did moved last; did is only logged.
     */
    public void checkingFMUpgrade(String url, String did, IVersionCheckDelegate delegate) {
        checkingFMUpgrade(url, delegate, did);
    }

    public void checkingFMUpgrade(final String url, final IVersionCheckDelegate delegate, String did) {
        Logger.d("checking firmware upgrade, did = %s, url = %s", did, url);
        // This is posted before the thread starts, and the main looper runs posts in order, so
        // onChecking always comes before the outcome callback.
        mHandler.post(delegate::onChecking);
        new Thread(() -> {
            String json = NetUrlConnection.readJsonWithHttpUrl(url);
            if (json == null) {
                mHandler.post(() -> delegate.onFailed(CHECK_FAILED));
                return;
            }
            FmUpdateData data = null;
            try {
                // A parse error is caught and leaves data null, which leads to onResultNotFound
                // below rather than onFailed.
                data = new Gson().fromJson(json, FmUpdateData.class);
            } catch (Exception e) {
                Logger.e("firmware answer is not valid JSON: %s", json);
            }
            if (data == null || data.Build == null || data.FileURL == null) {
                mHandler.post(delegate::onResultNotFound);
            } else {
                final FmUpdateData result = data;
                mHandler.post(() -> delegate.onResult(CHECK_FOUND, result));
            }
        }).start();
    }
}
