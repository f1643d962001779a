package com.zaltator.protocol.data;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal row for one app whose notifications may be forwarded to the watch.
 */
public class NoticePersonalInfo extends LitePalSupport {
    public int id;

    public String name;
    public String packageName;
    /**
     * 1 forwards the app's notifications; 0 (the default) does not.
     */
    public int state;
    /**
     * PNG bytes of the app icon.
     */
    public byte[] image;
    /**
     * 0 for user-installed apps, 1 for system apps.
     */
    public int flag;
}
