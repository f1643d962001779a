/*
 * Holds the state behind a multi-column picker cell: a grid of option titles per column, the
 * chosen row per column, and how those choices become the cell's detail text. Selections arrive by
 * title through setSelectedValues or by index through didSelectedRowInComponent. Both first call
 * ensureSelectedRows, so the index array is allocated lazily once optionsArray exists.
 * getDetailText then reads the chosen titles back, either through a custom creator or by summing
 * or joining them, and adds the optional suffix.
 */
package com.cylatec.ctfitpro.app.fragments.mores.alarms.cell;

import android.text.TextUtils;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.cylatec.ctfitpro.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Cell model of <code>PickerTableViewCell</code>
 *
 * @see com.cylatec.ctfitpro.app.fragments.mores.alarms.cell.PickerTableViewCell
 */

public class PickerCellModel extends UITableViewCellModel {

    /**
     * The outer index is the picker column (component) and the inner index is the row. The getters
     * walk selectedRows by length and index this array per column, so the two must have the same
     * number of columns.
     */
    public String[][] optionsArray;

    /**
     * Holds one row index per column. It stays null until ensureSelectedRows runs with
     * optionsArray set, and it is not resized if optionsArray is replaced later.
     */
    public int[] selectedRows;

    @DetailMode public int detailMode;
    public String detailSuffix;

    /**
     * When set, it fully replaces the built-in formatting, so detailMode and detailSuffix are not
     * used.
     */
    public DetailValueCreator detailValueCreator;

    public interface DetailValueCreator {
        String createDetailValue(PickerCellModel model);
    }

    public PickerCellModel() {
        viewType = R.id.cell_viewType_picker;
        selectionStyle = 0;

        // Concatenation is the default, so numeric titles are only added up if a sum mode is
        // chosen explicitly.
        detailMode = DetailModeAppend;
    }

    //////////////////////////////////////////////////

    public static final int DetailModeIntSum    = 0;
    public static final int DetailModeFloatSum  = 1;
    public static final int DetailModeAppend    = 2;

    /**
     * Source retention: the annotation only lets tools check that detailMode holds one of the
     * three constants, and nothing checks it at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DetailMode {}

    //////////////////////////////////////////////////

    /**
     * set selected titles
     * */
    public void setSelectedValues(String[] values) {

        ensureSelectedRows();

        // Without options there is no array to fill, so the call does nothing.
        if (selectedRows != null) {

            int componentCount = optionsArray.length;
            for (int i = 0; i < componentCount; ++i) {

                String[] titles = optionsArray[i];
                int rowCount = titles.length;

                for (int j = 0; j < rowCount; j++) {

                    // values needs an entry for every column. A title found in no row leaves that
                    // column's previous index unchanged, and with duplicate titles the first
                    // matching row wins.
                    if (values[i].equals(optionsArray[i][j])) {
                        selectedRows[i] = j;
                        break;
                    }
                }

            }

        } // end if
    }

    public void ensureSelectedRows() {

        if (selectedRows == null && optionsArray != null) {
            selectedRows = new int[optionsArray.length];
        }

    }

    public void didSelectedRowInComponent(int row, int component) {

        ensureSelectedRows();

        if (selectedRows != null) {
            selectedRows[component] = row;
        }
    }

    public String getTitle(int row, int component) {
        return optionsArray[component][row];
    }

    public String[] getSelectedTitles() {

        // Requires selectedRows to be allocated. Each column contributes the title at its chosen
        // row.
        String[] titles = new String[selectedRows.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getTitle(selectedRows[i], i);
        }

        return titles;
    }

    public int getSelectedIntSum() {
        int sum = 0;

        int rowsCount = selectedRows.length;
        for (int i = 0; i < rowsCount; i++) {
            // Every chosen title must parse as an integer, for example rows "20" and "1" give 21.
            // A non-numeric title throws NumberFormatException.
            sum += Integer.valueOf(getTitle(selectedRows[i], i));
        }

        return sum;
    }

    public float getSelectedFloatSum() {
        float sum = 0;

        int rowsCount = selectedRows.length;
        for (int i = 0; i < rowsCount; i++) {
            // Same as the integer sum but parsed as floats, so "1.5" and "0.25" give 1.75.
            sum += Float.valueOf(getTitle(selectedRows[i], i));
        }

        return sum;
    }

    //////////////////////////////////////////////////

    @Override
    public CharSequence getDetailText() {

        // A creator takes priority over everything else, even before selectedRows exists.
        if (detailValueCreator != null) {
            return detailValueCreator.createDetailValue(this);
        }

        // No selection array is allocated yet, so the base detail text is used unchanged.
        if (selectedRows == null) {
            return super.getDetailText();
        }

        StringBuilder sb = new StringBuilder();

        // An unrecognised mode appends nothing, which leaves only the suffix, if there is one.
        switch (detailMode) {

            case DetailModeIntSum:
                sb.append(getSelectedIntSum());
                break;

            case DetailModeFloatSum:
                sb.append(getSelectedFloatSum());
                break;

            case DetailModeAppend: {
                int rowsCount = selectedRows.length;
                for (int i = 0; i < rowsCount; i++) {
                    // Titles are joined with no separator, so "07" and "30" give "0730".
                    sb.append(getTitle(selectedRows[i], i));
                }
                break;
            } // end case

        } // end switch


        // append suffix
        if (!TextUtils.isEmpty(detailSuffix)) {
            // With the suffix "min", an int sum of 21 is shown as "21min".
            sb.append(detailSuffix);
        }

        return sb.toString();
    }
}
