/*
 * Keeps a weight as whole kilograms or whole pounds for a value cell and renders it in the active
 * system. Kilograms are the base. Entering imperial derives pounds with kg_to_lb, and while
 * imperial is on, getWeightMetric re-derives kilograms from pounds. getWeightImperial works the
 * other way in metric mode, so each getter converts from whichever unit is currently being edited.
 */
package com.cylatec.ctfitpro.app.fragments.setting.person;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.cylatec.ctfitpro.app.tool.PickerOptionsUtils;

public class WeightCellModel extends UITableViewCellModel {

    private boolean isImperial;
    private int mWeightMetric;
    private int mWeightImperial;

    public String metricUnit;
    public String imperialUnit;


    public WeightCellModel() {
        viewType = UITableViewCell.VIEW_TYPE_VALUE1;
    }

    public boolean isImperial() {
        return isImperial;
    }

    public void setImperial(boolean imperial) {
        // Returning early stops a repeated call from reconverting and overwriting pounds set
        // through setWeightImperial.
        if (isImperial == imperial)
            return;
        isImperial = imperial;
        onImperialChanged();
    }

    public void onImperialChanged() {
        if (isImperial) {
            mWeightImperial = PickerOptionsUtils.kg_to_lb(mWeightMetric);
        }
        updateValueText();
    }

    public int getWeightMetric() {
        if (isImperial) {
            mWeightMetric = PickerOptionsUtils.lb_to_kg(mWeightImperial);
        }
        return mWeightMetric;
    }

    public void setWeightMetric(int weightMetric) {
        if (mWeightMetric != weightMetric) {
            // In imperial mode the refreshed text still shows the stored pounds, not the new
            // kilograms.
            mWeightMetric = weightMetric;
            updateValueText();
        }
    }

    public int getWeightImperial() {
        if (!isImperial) {
            mWeightImperial = PickerOptionsUtils.kg_to_lb(mWeightMetric);
        }
        return mWeightImperial;
    }

    public void setWeightImperial(int weightImperial) {
        // The text is not rebuilt here; call updateValueText to show the new pounds.
        mWeightImperial = weightImperial;
    }

    public void updateValueText(){
        if (isImperial) {
            detailText = String.format("%d%s", mWeightImperial, imperialUnit);
        } else {
            detailText = String.format("%d%s", mWeightMetric, metricUnit);
        }
    }
    
}
