/*
 * Collects one line of text. The setters only store the title, labels and listeners; onCreate
 * copies them into the views once, so they must be set before the dialog is first shown.
 */
package com.cylatec.ctfitpro.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cylatec.ctfitpro.R;

/**
 * A dialog with a title, one text field and two buttons. The buttons call the listeners set
 * here; the caller dismisses the dialog.
 */
public class EditDialog extends Dialog {

    public interface onYesOnclickListener {
        void onYesClick(String text);
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    private CharSequence mTitle;
    private String mYesText, mNoText;
    private onYesOnclickListener mYesListener;
    private onNoOnclickListener mNoListener;

    /**
     * The activity is the dialog's context; no view is built until onCreate.
     */
    public EditDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, since a window feature cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_dialog);
        // Only outside taps are blocked; Back still cancels, since cancelability is left at its
        // default.
        setCanceledOnTouchOutside(false);
        TextView titleView = findViewById(R.id.edit_dialog_title);
        final EditText editText = findViewById(R.id.edit_dialog_text);
        Button yesButton = findViewById(R.id.edit_dialog_yes);
        Button noButton = findViewById(R.id.edit_dialog_no);
        titleView.setText(mTitle);
        // A null label keeps the text from the layout.
        if (mYesText != null) {
            yesButton.setText(mYesText);
        }
        if (mNoText != null) {
            noButton.setText(mNoText);
        }
        yesButton.setOnClickListener(v -> {
            if (mYesListener != null) {
                // The field is read at click time, so the listener gets its current text, which
                // may be empty.
                mYesListener.onYesClick(editText.getText().toString());
            }
        });
        noButton.setOnClickListener(v -> {
            if (mNoListener != null) {
                mNoListener.onNoClick();
            }
        });
    }

    /**
     * Shown in the dialog's own title view; call before show().
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public void setYesOnclickListener(String text, onYesOnclickListener listener) {
        mYesText = text;
        mYesListener = listener;
    }

    public void setNoOnclickListener(String text, onNoOnclickListener listener) {
        mNoText = text;
        mNoListener = listener;
    }
}
