/*
 * Thin wrapper over the system LocationManager, using only the GPS provider: it reads the last
 * known fix and starts or stops updates for a given listener. When neither location permission is
 * granted, starting returns quietly and no updates arrive.
 */
package com.cylatec.ctfitpro.app.agps.services;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

public class AGpsLocationManager {
	
	private final LocationManager mLocationManager;
	private Context mContext;
	
	public AGpsLocationManager(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	public Location getLastKnownLocation() {
		return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	public void startUpdatingLocation(LocationListener listener) {
		// Either permission alone is enough to go on; the method returns only when both are
		// missing.
		if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// Updates come at most once every 1,000 ms and after at least 1 metre of movement, and are
		// delivered on the calling thread's Looper.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1 * 1000L, 1, listener, Looper.myLooper());
	}
	
	public void stopUpdatingLocation(LocationListener listener) {
		// The listener must be the same instance passed to startUpdatingLocation for the updates
		// to be removed.
		mLocationManager.removeUpdates(listener);
	}

}
