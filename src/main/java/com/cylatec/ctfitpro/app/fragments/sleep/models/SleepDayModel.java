package com.cylatec.ctfitpro.app.fragments.sleep.models;

import com.zaltator.protocol.data.BHSleepInfo;

/**
 * Sleep detail
 */
public class SleepDayModel {
	/** Sleep detail */
	public BHSleepInfo sleepInfo;
	/** Heart rate data corresponding to the sleep data */
	public int[] heartRateValues;
}
