/*
 * Tracking states for AGpsService's mStatus field. Because retention is SOURCE, lint checks the
 * values at build time and nothing is kept at runtime.
 */
package com.cylatec.ctfitpro.app.agps.services;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({AGpsStatus.NORMAL, AGpsStatus.TRACKING, AGpsStatus.PAUSED})
@Retention(RetentionPolicy.SOURCE)
@interface AGpsStatus {
	/** 普通 */
	int NORMAL = 0x0;
	/** 正在计时 */
	int TRACKING = 0x1;
	/** 已暂停 */
	int PAUSED = 0x2;
}
