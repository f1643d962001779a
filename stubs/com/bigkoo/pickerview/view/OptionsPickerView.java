// Stand-in for Android-PickerView written for this project.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.List;

/**
 * A dialog with a title bar (cancel, title, confirm), a text view and one or two wheels showing the
 * items' text. Confirm reports the wheels' indexes and dismisses; cancel only dismisses.
 */
public class OptionsPickerView {
    private final OptionsPickerBuilder mBuilder;
    private final Dialog mDialog;
    private final TextView mTextView;
    private final NumberPicker mWheel1;
    private final NumberPicker mWheel2;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        mBuilder = builder;
        Context context = builder.context;
        mDialog = new Dialog(context);
        mWheel1 = wheel(context);
        mWheel2 = wheel(context);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(builder.bgColor);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(builder.titleBgColor);
        Button cancel = button(context, android.R.string.cancel, builder.cancelColor);
        cancel.setOnClickListener(v -> mDialog.dismiss());
        Button submit = button(context, android.R.string.ok, builder.submitColor);
        submit.setOnClickListener(v -> {
            if (builder.selectListener != null) {
                builder.selectListener.onOptionsSelect(mWheel1.getValue(), mWheel2.getValue(), 0, v);
            }
            mDialog.dismiss();
        });
        TextView title = new TextView(context);
        title.setText(builder.titleText);
        title.setTextColor(builder.titleColor);
        title.setGravity(Gravity.CENTER);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(submit);
        container.addView(bar);

        mTextView = new TextView(context);
        mTextView.setText(builder.unitText);
        mTextView.setTextColor(builder.titleColor);
        mTextView.setGravity(Gravity.CENTER);
        container.addView(mTextView);

        LinearLayout wheels = new LinearLayout(context);
        mWheel2.setVisibility(View.GONE);
        wheels.addView(mWheel1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        wheels.addView(mWheel2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        container.addView(wheels);

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(container);
    }

    private static Button button(Context context, int text, int color) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(color);
        button.setBackground(null);
        return button;
    }

    private NumberPicker wheel(Context context) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Text colour and size are applied only from Android 10, where NumberPicker has these
        // setters, so older devices keep the platform's wheel text; the library applies the
        // builder's colour and size on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setTextColor(mBuilder.textColorCenter);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mBuilder.contentTextSize,
                    context.getResources().getDisplayMetrics()));
        }
        // Fires only when the user turns a wheel, not when the values are set.
        wheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (mBuilder.changeListener != null) {
                mBuilder.changeListener.onOptionsSelectChanged(mWheel1.getValue(), mWheel2.getValue(), 0);
            }
        });
        return wheel;
    }

    public void setNPicker(List<?> options1) {
        setNPicker(options1, null);
    }

    /** Shows one wheel per list, starting at the builder's select options. */
    public void setNPicker(List<?> options1, List<?> options2) {
        bind(mWheel1, options1, mBuilder.option1);
        if (options2 != null) {
            bind(mWheel2, options2, mBuilder.option2);
        }
        mWheel2.setVisibility(options2 == null ? View.GONE : View.VISIBLE);
    }

    private static void bind(NumberPicker wheel, List<?> items, int selected) {
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setWrapSelectorWheel(false);
        wheel.setValue(Math.max(0, Math.min(selected, texts.length - 1)));
    }

    public TextView getTextView() {
        return mTextView;
    }

    public void show() {
        mDialog.show();
    }

    public Dialog getDialog() {
        return mDialog;
    }
}
