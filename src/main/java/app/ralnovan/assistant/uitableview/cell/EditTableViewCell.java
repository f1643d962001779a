/*
 * Table cell that pairs the row title with an inline EditText and keeps the text in step with the
 * row's EditTableViewCellModel in both directions. Binding a model pushes its hint, filters and
 * detail text into the field, and every edit is then copied back into the bound model, so the
 * model holds the current text without any save step.
 */
package app.ralnovan.assistant.uitableview.cell;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.ralnovan.assistant.uitableview.UITableViewCell;

/**
 * A title with an EditText on the right. Typing updates the model's detail text at once.
 */
public class EditTableViewCell extends UITableViewCell<EditTableViewCellModel> {
    /**
     * Matches the value EditTableViewCellModel's constructor sets, so models of that class are
     * rendered by this cell.
     */
    public static final int VIEW_TYPE = 4;

    private EditText mEditText;

    public EditTableViewCell(Context context, int viewType) {
        super(context, viewType);
    }

    @Override
    protected void createLayoutForCustom() {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        mTitleTextView = newTitleTextView();
        row.addView(mTitleTextView);
        mEditText = new EditText(getContext());
        mEditText.setBackground(null);
        mEditText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        mEditText.setTextSize(16);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The field can change while no model is bound; such changes stay in the field
                // only.
                if (mModel != null) {
                    mModel.setDetailText(s.toString());
                }
            }
        });
        // Width 0 with weight 1 lets the field take all the width left after the title, and its
        // END gravity keeps the text right-aligned.
        row.addView(mEditText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        mContentView.addView(row, lp);
    }

    public EditText getEditText() {
        return mEditText;
    }

    @Override
    protected void setModelInternal(EditTableViewCellModel model) {
        super.setModelInternal(model);
        if (model != null) {
            mEditText.setHint(model.editHint);
            // A reused cell would keep the previous row's filters if null were skipped, so null
            // becomes an empty array that removes them.
            mEditText.setFilters(model.inputFilters != null ? model.inputFilters : new InputFilter[0]);
            // setText fires afterTextChanged, which writes this same text back into whichever
            // model mModel refers to at that moment.
            mEditText.setText(model.getDetailText());
        }
    }
}
