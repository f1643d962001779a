package com.zaltator.protocol.features.update;

/**
 * Answer of the firmware version server, read with Gson: {"FileName":…,"Build":…,"FileURL":…}.
 * Build is the firmware version number as text.
 */
public class FmUpdateData {
    public String FileName;
    public String Build;
    public String FileURL;
}
