/*
 * Map marker data: a coordinate plus an optional title, content text and icon resource id. It can
 * be built straight from a track point; the text fields stay null and the icon stays 0 until set.
 */
package com.cylatec.ctfitpro.app.agps.data;

public class AGpsAnnotation {
    public double latitude;
    public double longitude;

    public AGpsAnnotation(AgpsTrackPoint trackPoint) {
        // Copies only latitude and longitude; the point's time, speed and other fields are not
        // carried over. A null point throws here.
        this(trackPoint.latitude, trackPoint.longitude);
    }

    public AGpsAnnotation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    private CharSequence mTitle;
    private CharSequence mContent;
    private int mAnnotationIconRes;

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public CharSequence getContent() {
        return mContent;
    }

    public void setContent(CharSequence content) {
        mContent = content;
    }

    public int getAnnotationIconRes() {
        return mAnnotationIconRes;
    }

    public void setAnnotationIconRes(int annotationIconRes) {
        mAnnotationIconRes = annotationIconRes;
    }
}
