/*
 * Holds one recorded activity: timing, distance, sport type, an ordered list of GPS points, and
 * exercise totals such as steps, calories, step frequency and heart rate. Points are appended one
 * by one, while the exercise totals are overwritten together from an exercise item. The track
 * serializes two ways: as a Parcelable, and through Gson, where the point list and the heart-rate
 * array can also be turned into separate JSON strings and restored later. Duration and first/last
 * point helpers feed AgpsResultData.
 */
package com.cylatec.ctfitpro.app.agps.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltator.protocol.data.BHExerciseItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AgpsTrack implements Parcelable {
    public String date;
    public long startTime;
    public long endTime;
    public double distance;
    /**
     * The list starts empty so addPoint and the size checks work on a new track. The parcel
     * constructor and jsonToTrackPoints replace the whole list.
     */
    public List<AgpsTrackPoint> trackPoints = new ArrayList<>();
    public String name;
    public String desc;
    public String comment;
    public String source;
    public int sportType;
    public int steps;
    public int calories;
    public int sfMax;
    public int sfAvg;
    public int heartRateMax;
    public int heartRateAvg;
    public int[] heartRates;

    @SuppressWarnings({"unused"})
    public static final Parcelable.Creator<AgpsTrack> CREATOR = new Parcelable.Creator<AgpsTrack>() {
        @Override
        public AgpsTrack createFromParcel(Parcel in) {
            return new AgpsTrack(in);
        }

        @Override
        public AgpsTrack[] newArray(int size) {
            return new AgpsTrack[size];
        }
    };

    public AgpsTrack(int sportType) {
        this.sportType = sportType;
    }

    /**
     * Reads in exactly the order writeToParcel writes, including comment before desc.
     */
    protected AgpsTrack(Parcel in) {
        date = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        distance = in.readDouble();
        trackPoints = in.createTypedArrayList(AgpsTrackPoint.CREATOR);
        name = in.readString();
        comment = in.readString();
        desc = in.readString();
        source = in.readString();
        sportType = in.readInt();
        steps = in.readInt();
        calories = in.readInt();
        sfMax = in.readInt();
        sfAvg = in.readInt();
        heartRateMax = in.readInt();
        heartRateAvg = in.readInt();
        // createIntArray returns null when a null array was written, so a track with no heart
        // rates stays that way after a round trip.
        heartRates = in.createIntArray();
    }

    public void addPoint(AgpsTrackPoint point) {
        trackPoints.add(point);
    }

    /**
     * Overwrites every exercise field at once; heartRates takes the item's array reference itself.
     */
    public void updateExercise(BHExerciseItem exercise) {
        steps = exercise.exerciseSteps;
        calories = exercise.exerciseCalories;
        sfMax = exercise.maxSPM;
        sfAvg = exercise.averSPM;
        heartRateMax = exercise.maxHeart;
        heartRateAvg = exercise.averHeart;
        heartRates = exercise.exerciseHearts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeDouble(distance);
        dest.writeTypedList(trackPoints);
        dest.writeString(name);
        dest.writeString(comment);
        dest.writeString(desc);
        dest.writeString(source);
        dest.writeInt(sportType);
        dest.writeInt(steps);
        dest.writeInt(calories);
        dest.writeInt(sfMax);
        dest.writeInt(sfAvg);
        dest.writeInt(heartRateMax);
        dest.writeInt(heartRateAvg);
        dest.writeIntArray(heartRates);
    }

    String toJson() {
        // Gson serializes every non-static field by reflection, including the full point list.
        return new Gson().toJson(this);
    }

    public String trackPointsToJson() {
        return new Gson().toJson(trackPoints);
    }

    public void jsonToTrackPoints(String jsonString) {
        // The TypeToken keeps the generic element type so Gson builds AgpsTrackPoint objects. The
        // input must be a JSON array: for null or empty input Gson returns null, and the list
        // becomes null.
        Type type = new TypeToken<ArrayList<AgpsTrackPoint>>(){}.getType();
        Gson gson = new Gson();
        trackPoints = gson.fromJson(jsonString, type);
    }

    public String heartRatesToJson() {
        // Returns a real null instead of Gson's "null" text when there are no heart rates.
        if (heartRates == null) {
            return null;
        }
        return new Gson().toJson(heartRates);
    }

    public void jsonToHeartRates(String jsonString) {
        heartRates = new Gson().fromJson(jsonString, int[].class);
    }

    public long durationInSeconds() {
        // Truncating seconds, as in AgpsResultData: 1,999 ms gives 1.
        return (endTime - startTime)/1000;
    }

    public AgpsTrackPoint firstPoint() {
        // Returns null for an empty track; startAnnotation and endAnnotation check for this.
        if(trackPoints.size() > 0) {
            return trackPoints.get(0);
        }
        return null;
    }

    public AgpsTrackPoint lastPoint() {
        if (trackPoints.size() > 0) {
            return trackPoints.get(trackPoints.size() - 1);
        }
        return null;
    }
}
