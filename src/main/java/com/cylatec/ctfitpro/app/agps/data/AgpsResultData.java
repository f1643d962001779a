/*
 * Turns a finished track into display-ready results. At construction it derives the start and end
 * dates, the duration, the distance and the speed and pace figures, converting them to imperial
 * units when that setting is on. Its getters then format these values for screens, the speed chart
 * and map markers. As a Parcelable it writes the track and every derived field in a fixed order,
 * which the private parcel constructor reads back the same way. As a JKVObservable it posts one
 * notification after exercise figures such as steps and heart rate are copied into the track.
 */
package com.cylatec.ctfitpro.app.agps.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.zaltator.protocol.data.BHExerciseItem;
import com.zaltator.protocol.jkvo.JKVObservable;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.data.Entry;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.agps.accotations.SportTypeExtension;
import com.cylatec.ctfitpro.app.util.CalendarUtils;
import com.cylatec.ctfitpro.app.util.PaceUtils;
import com.cylatec.ctfitpro.app.util.Units;

import java.util.ArrayList;
import java.util.Date;

public class AgpsResultData extends JKVObservable implements Parcelable {

    @SuppressWarnings({"unused"})
    public static final Parcelable.Creator<AgpsResultData> CREATOR = new Parcelable.Creator<AgpsResultData>() {
        @Override
        public AgpsResultData createFromParcel(Parcel in) {
            return new AgpsResultData(in);
        }

        @Override
        public AgpsResultData[] newArray(int size) {
            return new AgpsResultData[size];
        }
    };

    /**
     * The track is held by reference, so updateExerciseItem writes into this same track object.
     */
    private final AgpsTrack mTrack;
    private Date mTrackDate;
    private Date mTrackDateEnd;
    private long mDuration;
    private double mDistance;
    private double mSpeedMax;
    private double mSpeedAvg;
    private double mSpeedMin;
    private long mPaceMax;
    private long mPaceAvg;
    private long mPaceMin;

    public AgpsResultData(AgpsTrack track) {
        mTrack = track;
        // handleTrack runs only from this constructor. The parcel constructor restores the
        // computed fields directly, so they keep the unit setting that was active when they were
        // first computed.
        handleTrack();
    }

    private void handleTrack() {
        mTrackDate = new Date(mTrack.startTime);
        mTrackDateEnd = new Date(mTrack.endTime);
        // Whole seconds, truncating milliseconds: 125,900 ms elapsed gives 125.
        mDuration = (mTrack.endTime - mTrack.startTime) / 1000;
        mDistance = mTrack.distance;
        for (AgpsTrackPoint trackPoint : mTrack.trackPoints) {
            double speed = trackPoint.speed;
            // The maximum has no floor, so a single high sample sets it.
            if(speed > mSpeedMax) {
                mSpeedMax = speed;
            }
            // While the minimum is still 0 it takes the first speed above 0.3 m/s. That way the
            // first moving point seeds it.
            if(mSpeedMin == 0 && speed > 0.3) {
                mSpeedMin = speed;
            }
            // Once seeded, the minimum can only be lowered by speeds above 0.3 m/s, so stationary
            // points never count. For example, speeds 0, 2.0, 1.2, 0.1 give a minimum of 1.2 and a
            // maximum of 2.0.
            if(speed > 0.3 && speed < mSpeedMin) {
                mSpeedMin = speed;
            }
        }
        // Converts m/s to km/h (×3.6): 2.0 m/s becomes 7.2 km/h and 1.2 m/s becomes 4.32 km/h.
        mSpeedMax *= 3.6;
        mSpeedMin *= 3.6;
        // The average is the midpoint of max and min, not a mean over all points: 7.2 and 4.32
        // give 5.76.
        mSpeedAvg = (mSpeedMax + mSpeedMin)/2;
        // In imperial mode the distance and both speeds are multiplied by 0.62137, and the
        // midpoint is recomputed from the scaled values.
        if (Units.Distance.isImperial) {
            mDistance *= 0.62137;
            mSpeedMax *= 0.62137;
            mSpeedMin *= 0.62137;
            mSpeedAvg = (mSpeedMax + mSpeedMin)/2;
        }
        // Each pace comes from the matching speed after conversion, so the paces follow the same
        // unit setting.
        mPaceMax = PaceUtils.convertToPace(mSpeedMax);
        mPaceAvg = PaceUtils.convertToPace(mSpeedAvg);
        mPaceMin = PaceUtils.convertToPace(mSpeedMin);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other misreads every later field.
     */
    private AgpsResultData(Parcel in) {
        mTrack = in.readParcelable(AgpsTrack.class.getClassLoader());
        mTrackDate = new Date(in.readLong());
        mTrackDateEnd = new Date(in.readLong());
        mDuration = in.readLong();
        mDistance = in.readDouble();
        mSpeedMax = in.readDouble();
        mSpeedAvg = in.readDouble();
        mSpeedMin = in.readDouble();
        mPaceMax = in.readLong();
        mPaceAvg = in.readLong();
        mPaceMin = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mTrack, flags);
        // Dates are flattened to epoch milliseconds. Both constructors always set them, so getTime
        // never sees null.
        dest.writeLong(mTrackDate.getTime());
        dest.writeLong(mTrackDateEnd.getTime());
        dest.writeLong(mDuration);
        dest.writeDouble(mDistance);
        dest.writeDouble(mSpeedMax);
        dest.writeDouble(mSpeedAvg);
        dest.writeDouble(mSpeedMin);
        dest.writeLong(mPaceMax);
        dest.writeLong(mPaceAvg);
        dest.writeLong(mPaceMin);
    }

    public static final String NOTIFICATION_EXERCISE_UPDATE = "AgpsResultData:NOTIFICATION_EXERCISE_UPDATE";
    /**
     * Copies the exercise figures into the track, then notifies the registered observers with this
     * object. Speed, pace and distance are not recomputed.
     */
    public void updateExerciseItem(BHExerciseItem exerciseItem) {
        mTrack.updateExercise(exerciseItem);
        postNotificationWithName(NOTIFICATION_EXERCISE_UPDATE, this);
    }

    /**
     * Subscribes to the single exercise-update name; pair it with unregisterNotification to stop
     * receiving updates.
     */
    public void registerNotification(JKVObserver notification) {
        registerNotificationWithName(notification, NOTIFICATION_EXERCISE_UPDATE);
    }

    public void unregisterNotification(JKVObserver notification) {
        unregisterNotificationWithName(notification, NOTIFICATION_EXERCISE_UPDATE);
    }

    public AgpsTrack getTrack() {
        return mTrack;
    }

    public Date getTrackDate() {
        return mTrackDate;
    }

    public Drawable sportIcon(Context context) {
        return SportTypeExtension.getAgpsSportIcon(mTrack.sportType, context);
    }

    public CharSequence sportName(Context context) {
        return SportTypeExtension.getAgpsSportName(mTrack.sportType, context);
    }

    private static final String AGPS_DATE_FORMAT = "yyyy-MM-dd HH:mm";
    private static final String AGPS_TIME_FORMAT = "HH:mm";
    public CharSequence trackDateFormat(Context context) {
        // Today and yesterday show a localized word, two spaces, then HH:mm, so a start at 08:05
        // today gives the today text followed by 08:05. Older dates use the full yyyy-MM-dd HH:mm
        // pattern.
        if (CalendarUtils.isDateInToday(mTrackDate)) {
            CharSequence today = context.getString(R.string.all_today);
            CharSequence todayTime = DateFormat.format(AGPS_TIME_FORMAT, mTrackDate);
            return TextUtils.concat(today, "  ", todayTime);
        } else if (CalendarUtils.isDateInYesterday(mTrackDate)) {
            CharSequence yesterday = context.getString(R.string.all_yesterday);
            CharSequence yesterdayTime = DateFormat.format(AGPS_TIME_FORMAT, mTrackDate);
            return TextUtils.concat(yesterday, "  ", yesterdayTime);
        } else {
            return DateFormat.format(AGPS_DATE_FORMAT, mTrackDate);
        }
    }

    public CharSequence startTimeFormat() {
        return DateFormat.format(AGPS_TIME_FORMAT, mTrackDate);
    }

    public CharSequence endTimeFormat() {
        return DateFormat.format(AGPS_TIME_FORMAT, mTrackDateEnd);
    }

    public int durationInMinutes() {
        // Truncates the stored seconds: 119 s gives 1.
        return (int) (mDuration / 60);
    }

    /**
     * Counts the minute boundaries crossed instead of the elapsed time. A track from 10:00:50 to
     * 10:01:10 lasts 20 s but returns 1 here, while durationInMinutes returns 0.
     */
    private int durationInMinutesFloor() {
        long startTimeMinute = mTrackDate.getTime()/60000L;
        long endTimeMinute = mTrackDateEnd.getTime()/60000L;
        return (int)(endTimeMinute - startTimeMinute);
    }

    public String durationFormat() {
        return Integer.toString(durationInMinutesFloor());
    }

    public String durationFormatHms() {
        // Splits the seconds into hours, minutes and seconds: 3725 s gives 01:02:05. Hours are not
        // wrapped at 24.
        int hour = (int) (mDuration / 3600);
        int minute = (int) (mDuration - hour * 3600) / 60;
        int second = (int) (mDuration - hour * 3600 - minute * 60);
        return StringUtils.format("%02d:%02d:%02d", hour, minute, second);
    }

    public String sportDate() {
        return CalendarUtils.getDateTime(mTrack.startTime);
    }

    public String distanceFormatInKm() {
        // Divides by 1000 and prints two decimals: 5234 gives 5.23. In imperial mode the value has
        // already been scaled by 0.62137.
        return StringUtils.format("%.2f", mDistance /1000);
    }

    public String avgSpeedFormat() {
        return StringUtils.format("%.2f", mSpeedAvg);
    }

    public String maxPaceFormat() {
        return PaceUtils.formatPace(mPaceMax);
    }

    public String minPaceFormat() {
        return PaceUtils.formatPace(mPaceMin);
    }

    public String avgPaceFormat() {
        return PaceUtils.formatPace(mPaceAvg);
    }

    public ArrayList<Entry> realTimeSpeedEntries() {
        // Returns null, not an empty list, when the track has no points.
        ArrayList<Entry> speedEntries = null;
        int size = mTrack.trackPoints.size();
        //avoid frequent update data
        int step = 1;
        // The sampling stride depends on the point count: up to 100 points take every point,
        // 101–499 every 5th, 500–999 every 10th, 1000 or more every 20th. For example, 250 points
        // give indices 0, 5, …, 245, which makes 50 entries.
        if (size > 100 && size < 500) {
            step = 5;
        } else if (size >= 500 && size < 1000) {
            step = 10;
        } else if (size >= 1000) {
            step = 20;
        }
        if (size > 0) {
            speedEntries = new ArrayList<>();
            for (int i = 0; i < size; i+=step) {
                AgpsTrackPoint trackPoint = mTrack.trackPoints.get(i);
                // Chart speed is always raw m/s times 3.6, whatever the imperial setting. The x
                // value is the original point index, so sampled entries keep their spacing.
                final float speed = (float) (trackPoint.speed * 3.6);
                Entry entry = new SpeedChartEntry(i, speed, trackPoint.timeStamp);
                speedEntries.add(entry);
            }
        }
        return speedEntries;
    }

    /**
     * Places the start marker at the first point. Its title is the start label plus the
     * medium-format time, and its content is the medium-format date. The time comes from the
     * track's start time, not the point's own timestamp. Returns null for an empty track.
     */
    public AGpsAnnotation startAnnotation(Context context) {
        AgpsTrackPoint startPoint = mTrack.firstPoint();
        if (startPoint != null) {
            Date startDate = mTrackDate;
            AGpsAnnotation startAnnotation = new AGpsAnnotation(startPoint);
            CharSequence startTime = java.text.DateFormat.getTimeInstance(java.text.DateFormat.MEDIUM).format(startDate);
            startAnnotation.setTitle(StringUtils.format("%s: %s", context.getString(R.string.agps_map_annotation_start), startTime));
            CharSequence startDateString = DateFormat.getMediumDateFormat(context).format(startDate);
            startAnnotation.setContent(startDateString);
            startAnnotation.setAnnotationIconRes(R.mipmap.agps_ic_annotation_start);
            return startAnnotation;
        }
        return null;
    }

    /**
     * Mirrors startAnnotation, using the last point, the end time and the end icon.
     */
    public AGpsAnnotation endAnnotation(Context context) {
        AgpsTrackPoint endPoint = mTrack.lastPoint();
        if (endPoint != null) {
            Date endDate = mTrackDateEnd;
            AGpsAnnotation endAnnotation = new AGpsAnnotation(endPoint);
            CharSequence endTime = java.text.DateFormat.getTimeInstance(java.text.DateFormat.MEDIUM).format(endDate);
            endAnnotation.setTitle(StringUtils.format("%s: %s", context.getString(R.string.agps_map_annotation_end), endTime));
            CharSequence endDateString = DateFormat.getMediumDateFormat(context).format(endDate);
            endAnnotation.setContent(endDateString);
            endAnnotation.setAnnotationIconRes(R.mipmap.agps_ic_annotation_end);
            return endAnnotation;
        }
        return null;
    }

    /**
     * This and the formatters below print whatever exercise figures the track holds, which are 0
     * until updateExerciseItem or a parcel supplies them.
     */
    public String stepsFormat() {
        return Integer.toString(mTrack.steps);
    }

    public String caloriesFormat() {
        return Integer.toString(mTrack.calories);
    }

    public String avgSfFormat() {
        return Integer.toString(mTrack.sfAvg);
    }

    public String maxSFFormat() {
        return Integer.toString(mTrack.sfMax);
    }

    public String avgHeartRate() {
        return Integer.toString(mTrack.heartRateAvg);
    }

    public String maxHeartRate() {
        return Integer.toString(mTrack.heartRateMax);
    }

}
