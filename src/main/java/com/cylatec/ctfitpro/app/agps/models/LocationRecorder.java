/*
 * Records one GPS track at a time. startTracking creates a new AgpsTrack and resets the counters,
 * each addLocation appends a point and adds its distance from the previous fix, and finishTracking
 * stamps the end time and total distance. Between those calls, the running distance drives spoken
 * progress reminders through a TextToSpeech engine that the constructor creates and that is shut
 * down or rebuilt when the voice setting changes. Distances stay in meters and are converted to
 * kilometers or miles (factor 0.62137) only when spoken or notification text is built.
 */
package com.cylatec.ctfitpro.app.agps.models;

import android.content.Context;
import android.location.Location;
import android.speech.tts.TextToSpeech;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.protocol.manager.BHLanguageHelper;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.agps.data.AgpsTrack;
import com.cylatec.ctfitpro.app.agps.data.AgpsTrackPoint;
import com.cylatec.ctfitpro.app.util.CalendarUtils;
import com.cylatec.ctfitpro.app.util.PaceUtils;
import com.cylatec.ctfitpro.app.util.Units;

import java.util.Locale;

public class LocationRecorder {

    /** Reminder distance in meters */
    private static final int VOICE_REMINDER_DISTANCE = 1000;

    private boolean mSyncWithBand;
    private boolean mVoiceEnable;

    /**
     * Null until startTracking and again after clear; while it is null, addLocation ignores fixes
     * and finishTracking does nothing.
     */
    private AgpsTrack mCurrentTrack;
    /**
     * Previous accepted fix, used as the start of the next segment; when it is null, the next
     * point adds 0 m.
     */
    private Location mPreLocation;
    /**
     * Running sum of segment lengths, in meters.
     */
    private double mCurrentDistance;

    private long mStartTime;
    private int mCurrentSportType;

    /** locationIndex = (int)(distance / VOICE_REMINDER_DISTANCE) */
    private int mLastReminderIndex = 0;

    private TextToSpeech mTextToSpeech;
    private Context mContext;

    public LocationRecorder(Context context){
        mContext = context;
        mVoiceEnable = AGpsUserDefaults.isVoiceEnable(context);
        // The speech engine is created whatever the stored voice setting is.
        initTextToSpeech();
    }

    /**
     * Only a real change reaches onVoiceStateChanged, so repeating the same value neither rebuilds
     * nor shuts down the engine.
     */
    public void setVoiceEnable(boolean isVoiceEnable){
        if(mVoiceEnable != isVoiceEnable){
            mVoiceEnable = isVoiceEnable;
            onVoiceStateChanged();
        }
    }

    public AgpsTrack getCurrentTrack(){
        return mCurrentTrack;
    }

    public double getCurrentDistance(){
        return mCurrentDistance;
    }

    public long getStartTime(){
        return mStartTime;
    }

    public int getCurrentSportType() {
        return mCurrentSportType;
    }

    public boolean isSyncWithBand(){
        return mSyncWithBand;
    }

    /**
     * Drops the track, distance and previous fix, but leaves mLastReminderIndex, mStartTime and
     * the sport type; startTracking resets those.
     */
    public void clear(){
        mCurrentTrack = null;
        mCurrentDistance = 0;
        mPreLocation = null;
    }

    /**
     * After this the engine stays null until onVoiceStateChanged rebuilds it on re-enable.
     */
    public void closeSpeech(){
        if(mTextToSpeech != null){
            mTextToSpeech.stop();
            mTextToSpeech.shutdown();
            mTextToSpeech = null;
        }
    }

    public void startTracking(int sportType, boolean bWithBand){
        mSyncWithBand = bWithBand;
        mCurrentSportType = sportType;
        mCurrentDistance = 0;
        mPreLocation = null;
        // The reminder index goes back to 0, so the first reminder of the new track fires once it
        // passes 1000 m.
        mLastReminderIndex = 0;

        mStartTime = System.currentTimeMillis();
        mCurrentTrack = new AgpsTrack(mCurrentSportType);
        mCurrentTrack.startTime = mStartTime;
        mCurrentTrack.date = CalendarUtils.getDateTime(mStartTime);

        if(mVoiceEnable){
            speak(mContext.getString(R.string.agps_voice_sport_start), "Sport Start");
        }
    }

    public void finishTracking(){
        if(mCurrentTrack != null){
            mCurrentTrack.endTime = System.currentTimeMillis();
            mCurrentTrack.distance = mCurrentDistance;
            if(mVoiceEnable){
                // Whole minutes, truncated: 125000 ms gives 2.
                int minute = (int)((mCurrentTrack.endTime - mCurrentTrack.startTime) / (1000*60));
                if(Units.Distance.isImperial){
                    // Meters to kilometers, then to miles: 5000 m is 5 km, spoken as about 3.11
                    // miles.
                    speak(mContext.getString(R.string.agps_voice_sport_end_mile, minute, mCurrentDistance / 1000 * 0.62137),
                            "Sport End");
                }
                else{
                    speak(mContext.getString(R.string.agps_voice_sport_end, minute, mCurrentDistance / 1000),
                            "Sport End");
                }
            }
        }
    }

    public void addLocation(Location location){
        if(mCurrentTrack == null){
            return;
        }
        // The first fix after a start has no predecessor and adds 0 m.
        double deltaDistance = 0;
        if(mPreLocation != null){
            // Location.distanceTo returns meters.
            deltaDistance = location.distanceTo(mPreLocation);
        }
        mCurrentDistance += deltaDistance;
        mCurrentTrack.addPoint(new AgpsTrackPoint(location, deltaDistance));

        mPreLocation = location;
        // Runs after the distance is updated, so a fix that crosses a 1000 m boundary triggers its
        // reminder at once.
        checkVoiceReminder();
    }

    public long getCurrentTrackDuration(){
        if(mCurrentTrack != null){
            return mCurrentTrack.durationInSeconds();
        }
        return 0;
    }

    public Location getPreLocation(){
        return mPreLocation;
    }

    private void initTextToSpeech(){
        mTextToSpeech = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if ( status == TextToSpeech.SUCCESS) {
                    mTextToSpeech.setPitch(1.0f);
                    mTextToSpeech.setSpeechRate(1.0f);
                    // Checks the device locale when BHLanguageHelper reports support, otherwise
                    // English; a negative availability code means the language is missing or
                    // unsupported, and the only effect is a toast.
                    final int langAvailable = BHLanguageHelper.getSupportLanguage() ?
                            mTextToSpeech.isLanguageAvailable(Locale.getDefault()) :
                            mTextToSpeech.isLanguageAvailable(Locale.ENGLISH);
                    if (langAvailable < 0) {
                        ToastUtils.toast(mContext, R.string.agps_message_speech_unsupported);
                    }
                }
                else{
                    ToastUtils.toast(mContext, R.string.agps_message_speech_unsupported);
                }
            }
        });
    }

    private void onVoiceStateChanged(){
        if(mVoiceEnable){
            if(mTextToSpeech == null){
                initTextToSpeech();
            }
        }
        else{
            closeSpeech();
        }
    }

    private void checkVoiceReminder(){
        if(!mVoiceEnable){
            return;
        }
        // The index counts whole 1000 m steps covered. A reminder is spoken only when it rises, so
        // several fixes inside one step speak once, and a jump over several steps speaks once with
        // the new total. The step is measured in meters even when speech uses miles.
        int currentIndex = (int)(mCurrentDistance / VOICE_REMINDER_DISTANCE);
        if(currentIndex <= mLastReminderIndex){
            return;
        }
        mLastReminderIndex = currentIndex;

        //say something every "VOICE_REMINDER_DISTANCE" meters
        double km = mCurrentDistance / VOICE_REMINDER_DISTANCE;
        if(Units.Distance.isImperial) {
            km = km * 0.62137;
        }
        // Example in metric: 2350 m after 705 s gives 2.35, minute 11, and (int)(705 / 2.35) = 300
        // s per unit, spoken as 5 min 0 s. The index has risen above 0 here, so km is above zero
        // and the division is safe from zero.
        long seconds = (System.currentTimeMillis() - mStartTime) / 1000;
        int minute = (int)(seconds / 60);
        int secondPerKm = (int)(seconds / km);
        int minutePerKm = secondPerKm / 60;
        secondPerKm = secondPerKm % 60;

        if(Units.Distance.isImperial){
            speak(mContext.getString(R.string.agps_voice_reminder_pattern_mile, km, minute, minutePerKm, secondPerKm),
                    "Tracking Reminder");
        }
        else{
            speak(mContext.getString(R.string.agps_voice_reminder_pattern, km, minute, minutePerKm, secondPerKm),
                    "Tracking Reminder");
        }
    }

    /**
     * QUEUE_ADD appends to whatever is still being spoken instead of cutting it off; code is
     * passed as the utterance ID.
     */
    private void speak(CharSequence text, String code){
        mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, code);
    }

    /**
     * Fills the template with zero distance, zero minutes and a zero pace for the moment tracking
     * starts.
     */
    public String prepareStartNotification(){
        int strID;
        strID = !Units.Distance.isImperial ? R.string.agps_notification_pattern : R.string.agps_notification_pattern_mile;
        return mContext.getString(strID, 0.0f, 0, PaceUtils.formatPace(0));
    }

    public String prepareNotification(){
        int strID;
        double km = mCurrentDistance / 1000;
        // For imperial, km holds miles from here on.
        if (Units.Distance.isImperial) {
            km = km * 0.62137;
            strID = R.string.agps_notification_pattern_mile;
        } else {
            strID = R.string.agps_notification_pattern;
        }
        long seconds = (System.currentTimeMillis() - mStartTime) / 1000;
        int minute = (int)(seconds / 60);
        int secondPerKm = 0;
        // Before any distance is covered, the pace stays 0 instead of dividing by zero.
        if(km != 0.0) {
            secondPerKm = (int) (seconds / km);
        }
        return mContext.getString(strID, km, minute, PaceUtils.formatPace(secondPerKm));
    }
}
