package com.zaltator.protocol.features.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltator.protocol.core.BHDataManager;

/**
 * Rebuilds the weather frame from the newly cached weather and sends it to the watch.
 */
public class WeatherChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BHDataManager dataManager = BHDataManager.getInstance();
        dataManager.weatherInfo = new WeatherInfo(context);
        dataManager.writeWeatherFull();
    }
}
