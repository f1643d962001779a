/*
 * Table cell with the row title at the start and a Switch at the end, both centred vertically.
 * Binding copies the model's checked flag into the switch, and each toggle writes the new state
 * back into the bound model.
 */
package app.ralnovan.assistant.uitableview.cell;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import app.ralnovan.assistant.uitableview.UITableViewCell;

/**
 * A title with a Switch; toggling writes the model's checked flag.
 */
public class SwitchTableViewCell extends UITableViewCell<SwitchTableViewCellModel> {
    public static final int VIEW_TYPE = 5;

    private Switch mSwitch;

    public SwitchTableViewCell(Context context, int viewType) {
        super(context, viewType);
    }

    @Override
    protected void createLayoutForCustom() {
        mTitleTextView = newTitleTextView();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_START);
        mContentView.addView(mTitleTextView, lp);
        mSwitch = new Switch(getContext());
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggles can arrive while no model is bound; they then change only the switch.
                if (mModel != null) {
                    mModel.checked = isChecked;
                }
            }
        });
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        mContentView.addView(mSwitch, lp);
    }

    @Override
    protected void setModelInternal(SwitchTableViewCellModel model) {
        super.setModelInternal(model);
        if (model != null) {
            // Set for every bound model, so a reused cell does not keep its previous row's state;
            // the listener fires only if the state changes, and then writes the same value back.
            mSwitch.setChecked(model.checked);
        }
    }
}
