/*
 * Reads and writes the track screens' preferences through UserDefaults under fixed keys. When
 * nothing is stored yet, voice prompts default to enabled and the map source defaults to 1.
 */
package com.cylatec.ctfitpro.app.agps.models;

import android.content.Context;

import com.cylatec.ctfitpro.app.tool.UserDefaults;

public class AGpsUserDefaults extends UserDefaults {
	public static final String AGPS_PREF_MAP_SOURCE = "AGPS_PREF_MAP_SOURCE";
	public static final String AGPS_PREF_VOICE_ENABLE = "AGPS_PREF_VOICE_ENABLE";

	public static boolean isVoiceEnable(Context context) {
		return get(AGPS_PREF_VOICE_ENABLE, true, context);
	}
	public static void setVoiceEnable(boolean enable, Context context) {
		put(AGPS_PREF_VOICE_ENABLE, enable, context);
	}

	public static int getMapSource(Context context) {
		return get(AGPS_PREF_MAP_SOURCE, 1, context);
	}
	public static void setMapSource(int value, Context context) {
		put(AGPS_PREF_MAP_SOURCE, value, context);
	}

}
