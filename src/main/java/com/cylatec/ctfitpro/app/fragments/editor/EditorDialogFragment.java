/*
 * Builds a dialog in code: a white vertical root with a content area that the subclass fills, then
 * a Cancel/Save row below it. onCreateView creates both containers, calls loadContentLayout and
 * then loadActionLayout. onStart sizes the window. Save runs onPositiveAction, which sends
 * mResultData to the fragment given to showForResult, under the request code stored with it, and
 * then dismisses. Cancel only dismisses.
 */
package com.cylatec.ctfitpro.app.fragments.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.ralnovan.assistant.uitableview.DimensionUtils;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;

/**
 * Dialog with a content area filled by the subclass and a Cancel/Save row. Save hands mResultData
 * to the fragment given to showForResult (onFragmentResult with RESULT_OK) and closes the dialog.
 */
public abstract class EditorDialogFragment extends DialogFragment {

    /**
     * Subclasses add their views here inside loadContentLayout. It is null until onCreateView has
     * run.
     */
    protected LinearLayout mContentLayout;
    private LinearLayout mActionLayout;
    protected Button mNegativeButton;
    protected Button mPositiveButton;
    /**
     * Subclasses set this before Save. It is passed on as it is, so it stays null if never
     * assigned.
     */
    protected Bundle mResultData;

    /**
     * Called from onCreateView after both containers exist but before loadActionLayout, so
     * mNegativeButton and mPositiveButton are still null at this point.
     */
    protected abstract void loadContentLayout();

    /**
     * The request code is stored with the target and read back in onPositiveAction. The dialog is
     * shown in the target's parent fragment manager, tagged with the concrete class name.
     */
    public void showForResult(int requestCode, BaseFragment target) {
        setTargetFragment(target, requestCode);
        show(target.getParentFragmentManager(), getClass().getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        mContentLayout = new LinearLayout(context);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(mContentLayout);

        mActionLayout = new LinearLayout(context);
        mActionLayout.setOrientation(LinearLayout.HORIZONTAL);
        int padding = DimensionUtils.dp2px(context, 16);
        mActionLayout.setPadding(padding, padding, padding, padding);
        root.addView(mActionLayout);

        // Content comes first so it sits above the button row. Both are added to root before they
        // are filled, so the calls only populate existing containers.
        loadContentLayout();
        loadActionLayout();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Runs in onStart, when the dialog window exists. Width is 85% of the screen, for
            // example 1080 px gives 918 px, and the height wraps the content.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85f);
            getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Protected so a subclass can replace the row. Both buttons have width 0 and weight 1, so they
     * split the row evenly. The 8 dp margin on each side gives a 16 dp gap between them.
     */
    protected void loadActionLayout() {
        Context context = requireContext();
        mNegativeButton = new Button(context);
        mNegativeButton.setText(R.string.btn_cancel);
        mNegativeButton.setOnClickListener(v -> dismiss());
        mPositiveButton = new Button(context);
        mPositiveButton.setText(R.string.btn_save);
        mPositiveButton.setOnClickListener(v -> onPositiveAction());

        LinearLayout.LayoutParams negativeParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        negativeParams.rightMargin = DimensionUtils.dp2px(context, 8);
        mActionLayout.addView(mNegativeButton, negativeParams);
        LinearLayout.LayoutParams positiveParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        positiveParams.leftMargin = negativeParams.rightMargin;
        mActionLayout.addView(mPositiveButton, positiveParams);
    }

    /**
     * The result is delivered only when the target is a BaseFragment, always with RESULT_OK.
     * Otherwise the dialog just closes. An override can fill mResultData and then call super.
     */
    protected void onPositiveAction() {
        Fragment target = getTargetFragment();
        if (target instanceof BaseFragment) {
            ((BaseFragment) target).onFragmentResult(getTargetRequestCode(), Activity.RESULT_OK, mResultData);
        }
        dismiss();
    }

    /**
     * Returns a white, bold, centred 17 sp label with 12 dp padding. It is not attached to any
     * layout; the caller adds it and sets its text.
     */
    protected TextView createDefaultTitleTextView(Context context) {
        TextView title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(17);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        int padding = DimensionUtils.dp2px(context, 12);
        title.setPadding(padding, padding, padding, padding);
        return title;
    }
}
