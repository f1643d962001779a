/*
 * Shows a single name string as the detail text of a value-style table cell.
 */
package com.cylatec.ctfitpro.app.fragments.setting.person;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

public class NameGenderCellModel extends UITableViewCellModel {

    public String name;


    public NameGenderCellModel() {
        viewType = UITableViewCell.VIEW_TYPE_VALUE1;
    }

    public void setTextDate(String text) {
        this.name = text;
        updateValueText();
    }

    public void updateValueText(){
        // A null name leaves the detail text null.
        detailText = name;
    }

}
