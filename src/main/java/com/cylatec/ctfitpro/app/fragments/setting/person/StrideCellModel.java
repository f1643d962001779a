/*
 * Holds a stride length in centimetres or in feet and inches and formats it as the detail text of
 * a value cell. It follows the same conversion flow as LengthCellModel, but with public fields.
 * Turning imperial on converts the stored centimetres to feet and inches, and getStrideMetric
 * converts back while imperial is on. Set the unit strings before any text is built, or they print
 * as "null".
 */
package com.cylatec.ctfitpro.app.fragments.setting.person;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.cylatec.ctfitpro.app.tool.PickerOptionsUtils;

public class StrideCellModel extends UITableViewCellModel {

    public boolean isImperial;
    public int strideMetric;
    public int strideFoot;
    public int strideInch;
    public String metricUnit;
    public String footUnit;
    public String inchUnit;

    public StrideCellModel() {
        viewType = UITableViewCell.VIEW_TYPE_VALUE1;
    }

    public void setImperial(boolean imperial) {
        // Only a real change converts and refreshes; repeating the current setting does nothing.
        if (isImperial != imperial) {
            isImperial = imperial;
            onImperialChanged();
        }
    }

    public void onImperialChanged() {
        if (isImperial) {
            int[] fi = PickerOptionsUtils.centimeter_to_FootAndInch(strideMetric);
            strideFoot = fi[0];
            strideInch = fi[1];
        }
        updateValueText();
    }

    public void setStrideMetric(int strideMetric) {
        if (this.strideMetric != strideMetric) {
            this.strideMetric = strideMetric;
            // In imperial mode this rebuilds the text from the unchanged feet and inches, not from
            // the new centimetres.
            updateValueText();
        }
    }

    public int getStrideMetric() {
        if (isImperial) {
            strideMetric = PickerOptionsUtils.foot_inch_to_centimeter(strideFoot, strideInch);
        }
        return strideMetric;
    }

    /**
     * Neither the foot nor the inch setter rebuilds detailText; call updateValueText after them.
     */
    public void setStrideFoot(int strideFoot) {
        this.strideFoot = strideFoot;
    }

    public void setStrideInch(int strideInch) {
        this.strideInch = strideInch;
    }

    public void updateValueText(){
        if (isImperial) {
            detailText = String.format("%d%s%d%s", strideFoot, footUnit, strideInch,inchUnit);
        } else {
            detailText = String.format("%d%s", strideMetric, metricUnit);
        }
    }
    
}
