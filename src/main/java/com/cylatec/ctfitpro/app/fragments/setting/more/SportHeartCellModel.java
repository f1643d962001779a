/*
 * A value-style cell model that shows a heart value followed by unit text and supplies number
 * lists for the high and low pickers.
 */
package com.cylatec.ctfitpro.app.fragments.setting.more;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.cylatec.ctfitpro.app.tool.PickerOptionsUtils;

import java.util.ArrayList;
import java.util.List;

public class SportHeartCellModel extends UITableViewCellModel{

    public int sportHeart;
    public String unit;

    public List<Integer> listHight = new ArrayList<>();
    public List<Integer> listLow = new ArrayList<>();

    public SportHeartCellModel() {
        viewType = UITableViewCell.VIEW_TYPE_VALUE1;
    }

    public void setHeartHeart(int heart) {
        sportHeart = heart;
        updateValueText();
    }

    public void updateValueText() {
        // Plain string concatenation, e.g. sportHeart 120 with unit "x" gives "120x"; set unit
        // before calling this.
        detailText = sportHeart + unit;
    }

    public List<Integer> getListHight() {
        // Rebuilt through PickerOptionsUtils on every call and stored back into the field, so the
        // list a caller held earlier is not updated.
        return listHight = PickerOptionsUtils.createNumberList(100, 200, 5);
    }

    public List<Integer> getListLow() {
        return listLow = PickerOptionsUtils.createNumberList(40, 100, 5);
    }

}
