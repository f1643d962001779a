/*
 * Keeps one length for a value-style cell, either in whole centimetres or as feet plus inches, and
 * writes the cell's detail text in whichever system is active. Centimetres are the base. Turning
 * imperial on through setImperial derives feet and inches from them with PickerOptionsUtils, and
 * getLengthMetric converts back while imperial is on. The three unit strings should be set before
 * any text update, because updateValueText joins them into the text. lengthType holds one of the
 * three LengthType constants and is fixed at construction.
 */
package com.cylatec.ctfitpro.app.fragments.setting.person;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.cylatec.ctfitpro.app.tool.PickerOptionsUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LengthCellModel extends UITableViewCellModel {

    @Retention(RetentionPolicy.SOURCE)
    public @interface LengthType {}

    public static final int LengthTypeHeight  = 0;
    public static final int LengthTypeWalkStride  = 1;
    public static final int LengthTypeRunStride  = 2;

    public @LengthType int lengthType;

    private boolean isImperial;
    public int mLengthMetric;
    public int mLengthFoot;
    public int mLengthInch;
    private String mMetricUnit;
    private String mFootUnit;
    private String mInchUnit;


    public LengthCellModel(@LengthType int lengthType) {
        this.lengthType = lengthType;
        viewType = UITableViewCell.VIEW_TYPE_VALUE1;
    }

    public void updateValueText(){
        if (isImperial) {
            // With foot 5, unit "'", inch 10 and unit "\"" this gives 5'10"; a unit left unset
            // prints as "null".
            detailText = String.format("%d%s%d%s", mLengthFoot, mFootUnit, mLengthInch,mInchUnit);
        } else {
            detailText = String.format("%d%s", mLengthMetric, mMetricUnit);
        }
    }

    public void onImperialChanged() {
        if (isImperial) {
            int[] fi = PickerOptionsUtils.centimeter_to_FootAndInch(mLengthMetric);
            mLengthFoot = fi[0];
            mLengthInch = fi[1];
        }
        updateValueText();
    }

    public boolean isImperial() {
        return isImperial;
    }

    public boolean setImperial(boolean imperial) {
        // Reports whether the system really changed, so the caller can refresh the row only when
        // it did.
        if (isImperial != imperial) {
            isImperial = imperial;
            onImperialChanged();
            return true;
        } else {
            return false;
        }
    }

    public int getLengthMetric() {
        if (isImperial) {
            // While imperial is on, the feet and inches are the values being edited, so
            // centimetres are re-derived from them and cached on every call.
            mLengthMetric = PickerOptionsUtils.foot_inch_to_centimeter(mLengthFoot, mLengthInch);
        }
        return mLengthMetric;
    }

    public void setLengthMetric(int lengthMetric) {
        // An equal value skips the text rebuild.
        if (mLengthMetric != lengthMetric) {
            this.mLengthMetric = lengthMetric;
            updateValueText();
        }
    }

    public int getLengthFoot() {
        return mLengthFoot;
    }

    /**
     * Neither this nor setLengthInch refreshes detailText; call updateValueText afterwards to show
     * the new feet or inches.
     */
    public void setLengthFoot(int lengthFoot) {
        mLengthFoot = lengthFoot;
    }

    public int getLengthInch() {
        return mLengthInch;
    }

    public void setLengthInch(int lengthInch) {
        mLengthInch = lengthInch;
    }

    public String getMetricUnit() {
        return mMetricUnit;
    }

    public void setMetricUnit(String metricUnit) {
        mMetricUnit = metricUnit;
    }

    public String getFootUnit() {
        return mFootUnit;
    }

    public void setFootUnit(String footUnit) {
        mFootUnit = footUnit;
    }

    public String getInchUnit() {
        return mInchUnit;
    }

    public void setInchUnit(String inchUnit) {
        mInchUnit = inchUnit;
    }
}
