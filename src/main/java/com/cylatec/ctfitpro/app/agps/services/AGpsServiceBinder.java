/*
 * Binder that onBind gives to clients in the same process. It holds the AGpsService instance so
 * callers can call its methods directly.
 */
package com.cylatec.ctfitpro.app.agps.services;

import android.os.Binder;

import androidx.annotation.NonNull;

public class AGpsServiceBinder extends Binder {
	
	private AGpsService mGpsService;
	
	AGpsServiceBinder(@NonNull AGpsService service) {
		mGpsService = service;
	}
	
	public AGpsService getGpsService() {
		return mGpsService;
	}

}
