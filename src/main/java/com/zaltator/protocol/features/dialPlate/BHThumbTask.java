/*
 * Decides whether the watch-face thumbnail list needs refreshing and, if so, rebuilds it on a
 * background thread. updateThumbnail compares the stored query time, model and type from
 * UserDefaults with the request, and starts QueryThumbRunnable when any of them is stale or
 * different. The runnable seeds a local list on first loading, appends whatever ThumbnailApi
 * returns, and stores the merged list together with the new time, model and type.
 */
package com.zaltator.protocol.features.dialPlate;

import android.content.Context;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.UserDefaults;

import java.util.ArrayList;
import java.util.List;

public class BHThumbTask {

    private Context mContext;
    /**
     * Equals 86,400,000 ms, compared against the wall-clock difference from the stored query time.
     */
    private static final long THUMB_INTERVAL = 1000 * 60 * 60 * 24;  //查询表盘缩略图的间隔24小时
    public BHThumbTask(Context context) {
        super();
        mContext = context;
    }

    /**
     * A query starts when 24 hours have passed or when model or type differs from the stored
     * ones; otherwise it just logs.
     */
    public void updateThumbnail(String model, String type) {
        long thumbTimeVal = UserDefaults.thumbTime(mContext);
        String modelVal = UserDefaults.getModel(mContext);
        String typeVal = UserDefaults.getType(mContext);
        // Any one condition is enough: a query 25 h ago with the same model and type still
        // refreshes, and so does a query 1 h ago for another model.
        if (System.currentTimeMillis() - thumbTimeVal >= THUMB_INTERVAL || !modelVal.equals(model) || !typeVal.equals(type)) {
            // The query runs on a new thread, so this method returns without waiting for it.
            new Thread(new QueryThumbRunnable(model, type)).start();
        } else {
            Logger.d("距离上次查询表盘缩略图不足24小时");
        }
    }

    private class QueryThumbRunnable implements Runnable {
        private String model, type;

        public QueryThumbRunnable(String model, String type) {
            this.model = model;
            this.type = type;
        }

        @Override
        public void run() {
            //第一次请求将本地表盘先存起来
            if (UserDefaults.isFirstLoading(mContext)) {
                List<ThumbData> listData = new ArrayList<>();
                // Seeds 38 entries; the padding keeps five digits, so i=7 gives "00007" and i=12
                // gives "00012", which also names the picture file.
                for (int i = 1; i <= 38; i++) {
                    ThumbData data = new ThumbData();
                    data.client = model;
                    if (i < 10) {
                        data.thumbnail = "0000" + i;
                    } else {
                        data.thumbnail = "000" + i;
                    }
                    data.watchType = type;
                    data.picUrl = "http://thumbs.example/png/" + data.thumbnail + ".png";
                    listData.add(data);
                }
                // Clearing the flag makes later runs skip seeding and read back the stored local
                // list instead.
                UserDefaults.setFirstLoading(mContext, false);
                UserDefaults.setLocalityThumbListJson(listData, mContext);
            }
            List<ThumbData> listLocalData = UserDefaults.getLocalityThumbList(mContext);
            List<ThumbData> listNetData = ThumbnailApi.queryThumb(model, type, mContext);
            // If no local list can be read, nothing is stored and the time is unchanged, so the
            // next updateThumbnail call queries again; a null network result still stores the
            // local list and resets the 24 h window.
            if (listLocalData != null) {
                if (listNetData != null) {
                    // Local entries come first, then network entries; duplicates are not removed.
                    listLocalData.addAll(listNetData);
                }
                UserDefaults.setThumbListJson(listLocalData, mContext);
                UserDefaults.setThumbTime(System.currentTimeMillis(), mContext);
                UserDefaults.setModel(model, mContext);
                UserDefaults.setType(type, mContext);
            }
        }
    }
}
