/*
 * A value-style cell model for an interval whose stored value is mapped to a short label plus a
 * unit suffix. setInterval stores the value and rebuilds detailText through getVibrationName.
 * getListInterval supplies the same labels to a picker.
 */
package com.cylatec.ctfitpro.app.fragments.setting.more;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import java.util.ArrayList;
import java.util.List;

public class TimeIntervalCellModel extends UITableViewCellModel{

    public int interval;
    public String timeUnit;
    public List<String> listInterval = new ArrayList<>();


    public TimeIntervalCellModel() {
        viewType = UITableViewCell.VIEW_TYPE_VALUE1;
    }

    public void setInterval(int val) {
        interval = val;
        updateValueText();
    }

    public void updateValueText() {
        // Example: interval 120 with timeUnit "x" gives "2x".
        detailText = String.format("%s%s", getVibrationName(interval), timeUnit);
    }

    public List<String> getListInterval () {
        // Each call appends five more entries to the same list, so a second call returns ten items
        // with duplicates.
        listInterval.add("0.5");
        listInterval.add("1");
        listInterval.add("2");
        listInterval.add("3");
        listInterval.add("4");

        return listInterval;
    }

    public String getVibrationName(int index) {
        String vibrationName;
        // Each listed label is the value divided by 60, e.g. 30 gives "0.5" and 240 gives "4".
        switch (index) {
            case 30:
                vibrationName = "0.5";
                break;
            case 60:
                vibrationName = "1";
                break;
            case 120:
                vibrationName = "2";
                break;
            case 180:
                vibrationName = "3";
                break;
            case 240:
                vibrationName = "4";
                break;
            default:
                // Any unlisted value, e.g. 90 or 0, shows as "1".
                vibrationName = "1";
        }
        return vibrationName;
    }

}
