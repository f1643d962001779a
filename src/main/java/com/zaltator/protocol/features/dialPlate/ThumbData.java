/*
 * Plain serializable record for one thumbnail entry, built by hand or parsed by Gson.
 */
package com.zaltator.protocol.features.dialPlate;

import java.io.Serializable;

public class ThumbData implements Serializable{
    public String client;
    public String thumbnail;
    public long updatetime;
    public String watchType;
    public String picUrl;
}
