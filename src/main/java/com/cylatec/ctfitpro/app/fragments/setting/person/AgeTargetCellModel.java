/*
 * Holds an integer value plus a unit suffix for a value-style table cell. setTextDate stores the
 * value and rebuilds the cell's detail text from both.
 */
package com.cylatec.ctfitpro.app.fragments.setting.person;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

public class AgeTargetCellModel extends UITableViewCellModel {

    public String stepsUnit = "";
    public int value;


    public AgeTargetCellModel() {
        viewType = UITableViewCell.VIEW_TYPE_VALUE1;
    }

    public void setTextDate(int value) {
        this.value = value;
        updateValueText();
    }

    public void updateValueText(){
        // Concatenates without a separator, so 30 with unit "min" shows "30min"; a later change to
        // stepsUnit appears only after another call.
        detailText = value + stepsUnit;
    }

}
