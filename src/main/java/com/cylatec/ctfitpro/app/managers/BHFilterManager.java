/*
 * Holds the device scan filter for this app's product target and answers matching, device-type and
 * DFU-name questions from it. The constructor builds a default filter from ProductConfig, init
 * overlays a filter cached in preferences as JSON, and syncConfiguration downloads a shared config
 * on a background thread and adopts its entry for this target only when its version is higher,
 * then caches it. Type and DFU-prefix lookups fall back to ProductConfig when the filter has no
 * answer.
 */
package com.cylatec.ctfitpro.app.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zaltator.protocol.BHUserPreference;
import com.zaltator.protocol.manager.NetUrlConnection;
import com.zaltator.protocol.scanner.BHFilterModel;
import com.zaltator.protocol.scanner.BHFilterTargetItem;
import com.cylatec.ctfitpro.product.ProductConfig;

import java.util.ArrayList;
import java.util.Arrays;

public class BHFilterManager {

    private static final String TAG = "BHFilterManager";

    // UserDefault keys
    private static final String KEY_TARGET_FILTER = "BHFilterManager:TARGET_FILTER";

    /**
     * Created on the first getInstance call; every caller then shares the same filter state.
     */
    private static BHFilterManager ourInstance;

    public static BHFilterManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new BHFilterManager();
        }
        return ourInstance;
    }

    /**
     * Set by init; both resumeFromCache and saveToCache read preferences through it.
     */
    private Context mApplicationContext;
    private final String mTarget;

    /**
     * Never null once constructed: the constructor sets a default, and every later assignment only
     * stores a non-null item.
     */
    private BHFilterTargetItem mFilterTarget;

    private BHFilterManager() {
        mTarget = ProductConfig.getAppTarget();
        setupDefaultFilter();
    }

    public void init(Context context) {
        mApplicationContext = context;
        resumeFromCache();
    }

    private void resumeFromCache() {
        // resume from cache
        SharedPreferences preference = BHUserPreference.getDefaultPreference(mApplicationContext);
        String json = preference.getString(KEY_TARGET_FILTER, null);
        // A missing or empty cached string, or JSON that fromJson cannot turn into an item, leaves
        // the current filter in place.
        if (json != null && json.length() > 0) {
            BHFilterTargetItem targetItem = BHFilterTargetItem.fromJson(json);
            if (targetItem != null) {
                mFilterTarget = targetItem;
            }
        }
        if (mFilterTarget == null) {
            setupDefaultFilter();
        }
    }

    /**
     * The default starts at version 1, so a downloaded item must carry version 2 or higher to
     * replace it.
     */
    private void setupDefaultFilter() {
        mFilterTarget = new BHFilterTargetItem();
        mFilterTarget.target = mTarget;
        mFilterTarget.version = 1;
        // Copies the fixed-size array view into a growable ArrayList.
        mFilterTarget.searchFilter = new ArrayList<>(Arrays.asList(ProductConfig.getFilterItems()));
    }

    private void saveToCache() {
        if (mFilterTarget == null) {
            return;
        }
        String json = mFilterTarget.toJson();

        // write to cache
        SharedPreferences preference = BHUserPreference.getDefaultPreference(mApplicationContext);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(KEY_TARGET_FILTER, json);
        editor.apply();
    }

    public String getTarget() {
        return mTarget;
    }

    public boolean isDeviceMatched(String deviceName) {
        return mFilterTarget.isMatched(deviceName);
    }


    public boolean isDfuDeviceMatched(String deviceName) {
        return mFilterTarget.isDfuMatched(deviceName);
    }

    /**
     * Asks the filter first and uses ProductConfig only when it gives null; the result is null
     * when neither knows the name.
     */
    public String getDeviceType(String deviceName) {
        String deviceType = null;
        if (mFilterTarget != null) {
            deviceType = mFilterTarget.getDeviceType(deviceName);
        }

        if (deviceType == null) {
            deviceType = ProductConfig.getDeviceType(deviceName);
        }
        return deviceType;
    }

    /**
     * For mac "AA:BB:CC:DD:EE:FF" (17 chars) the last five are "EE:FF", giving suffix "EEFF" and a
     * result of dfuName + "_EEFF"; a null or shorter mac returns the bare name.
     */
    public String getDfuTargetName(String deviceName, String mac) {
        String dfuName = mFilterTarget.findDfuMatching(deviceName);
        if (dfuName == null) {
            dfuName = ProductConfig.findDfuPrefix(deviceName);
        }
        String macSuffix = null;
        if (mac != null && mac.length() >= 17) {
            int len = mac.length();
            macSuffix = mac.substring(len - 5, len).replace(":", "").toUpperCase();
        }
        if (macSuffix == null) {
            return dfuName;
        }
        return dfuName + "_" + macSuffix;
    }

    /**
     * The network read runs off the calling thread; a null response is ignored and the current
     * filter stays.
     */
    public void syncConfiguration() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://filter-config.example/uploads/firmware/bh_scan_filter.json";
                String jsonString = NetUrlConnection.readJsonWithHttpUrl(url);
                if (jsonString != null) {
                    onJsonResult(jsonString);
                }
            }
        }).start();
    }

    private void onJsonResult(String jsonString) {
        BHFilterModel filterModel = NetUrlConnection.jsonToFilterModel(jsonString);
        if (filterModel != null) {
            BHFilterTargetItem targetItem = filterModel.findTarget(mTarget);
            if (targetItem != null) {
                // Strictly greater version wins, so an equal version keeps the current filter and
                // skips the cache write.
                if (mFilterTarget == null || targetItem.version > mFilterTarget.version) {
                    mFilterTarget = targetItem;
                    Log.d(TAG, "onJsonResult: setuped filter = "+mFilterTarget.toJson());
                    saveToCache();
                }
            }
        }

    }

    public void debugLog() {
    }
}
