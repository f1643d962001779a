/*
 * Plain data holder, filled by Gson from the query JSON or built directly by DialPlateManager.
 */
package com.cylatec.ctfitpro.app.fragments.dialplate.data;

public class DialPlateBin {
    public String BaseMapName;
    public String UDID;
    public String watchType;
    public String ThumbnailID;
    public int BaseMapSize;
    public String FileURL;
    public String picName;
}
