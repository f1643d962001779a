/*
 * Fetches the thumbnail list for a device model and type by formatting both into the query URL,
 * reading the response text, and parsing it with Gson as a JSON array of ThumbData.
 */
package com.zaltator.protocol.features.dialPlate;

import android.content.Context;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.manager.NetUrlConnection;
import com.zaltator.protocol.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ThumbnailApi {
    private static final String DIAL_PLATE_URL_THUMBNAIL = "http://thumbs.example/clientThump.php?devicemodel=%s&type=%s";


    public static List<ThumbData> queryThumb(String model, String type, Context context) {
        String url = StringUtils.format(DIAL_PLATE_URL_THUMBNAIL, model, type);
        String jsonStr = NetUrlConnection.readJsonWithHttpUrl(url);
        List<ThumbData> list = null;
        // Null or empty text returns null; BHThumbTask then stores only its local list.
        if(jsonStr == null || jsonStr.length() == 0) {
            Logger.d("查询缩略图Json文件为空: %s", url);
            return null;
        }
        try {
            Gson gson = new Gson();
            list = gson.fromJson(jsonStr, new TypeToken<List<ThumbData>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
