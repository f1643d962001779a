/*
 * One sampled GPS fix: position, time, altitude, bearing, speed, provider and a distance value,
 * plus optional name, comment and description text. It can be built from an Android Location,
 * optionally with a distance the caller supplies, or left empty for Gson to fill in. It travels as
 * a Parcelable whose fields are written and read in one fixed order.
 */
package com.cylatec.ctfitpro.app.agps.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class AgpsTrackPoint implements Parcelable {

    public double latitude;
    public double longitude;
    public long timeStamp;
    public double elevation;
    public double magneticVariation;
    public String name;
    public String comment;
    public String desc;
    public String src;
    public double speed;
    public double distance;

    @SuppressWarnings({"unused"})
    public static final Parcelable.Creator<AgpsTrackPoint> CREATOR = new Parcelable.Creator<AgpsTrackPoint>() {
        @Override
        public AgpsTrackPoint createFromParcel(Parcel in) {
            return new AgpsTrackPoint(in);
        }

        @Override
        public AgpsTrackPoint[] newArray(int size) {
            return new AgpsTrackPoint[size];
        }
    };

    /**
     * The no-argument constructor lets Gson create instances when it restores points from JSON.
     */
    public AgpsTrackPoint() {
    }

    public AgpsTrackPoint(Location location) {
        // Location supplies speed in m/s, altitude in metres and time in epoch milliseconds. The
        // bearing in degrees is stored in magneticVariation. Name, comment, desc and distance stay
        // null or 0.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        timeStamp = location.getTime();
        elevation = location.getAltitude();
        magneticVariation = location.getBearing();
        speed = location.getSpeed();
        src = location.getProvider();
    }

    public AgpsTrackPoint(Location location, double distance) {
        this(location);
        // The distance is whatever the caller measured; this class does not compute it.
        this.distance = distance;
    }

    protected AgpsTrackPoint(Parcel in) {
        // Field order mirrors writeToParcel one for one; adding a field means adding it in the
        // same position in both methods.
        latitude = in.readDouble();
        longitude = in.readDouble();
        timeStamp = in.readLong();
        elevation = in.readDouble();
        magneticVariation = in.readDouble();
        name = in.readString();
        comment = in.readString();
        desc = in.readString();
        src = in.readString();
        speed = in.readDouble();
        distance = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeLong(timeStamp);
        dest.writeDouble(elevation);
        dest.writeDouble(magneticVariation);
        dest.writeString(name);
        dest.writeString(comment);
        dest.writeString(desc);
        dest.writeString(src);
        dest.writeDouble(speed);
        dest.writeDouble(distance);
    }
}
