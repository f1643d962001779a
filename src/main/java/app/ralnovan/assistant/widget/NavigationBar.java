/*
 * Top bar built in code from three children in a RelativeLayout: a back image at the start, a
 * single-line title centred horizontally, and a text button at the end that stays hidden until a
 * title or drawable is given. Every child is exactly one bar height tall and sits under the top
 * padding, so setFillStatusBar can push the row below the status bar by padding alone. Click
 * handling for both buttons is supplied by the caller.
 */
package app.ralnovan.assistant.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cylatec.ctfitpro.R;

import app.ralnovan.assistant.uitableview.DimensionUtils;
import app.ralnovan.assistant.utils.StatusBarUtils;

/**
 * A fragment's top bar: a back button on the left, a centred title and an optional right button
 * (text or drawable, hidden until set).
 */
public class NavigationBar extends RelativeLayout {
    private final ImageView mLeftButton;
    private final TextView mTitleView;
    private final TextView mRightButton;
    /**
     * Height of the button row in px (48 dp); the bar's minimum height is this plus any status bar
     * padding.
     */
    private final int mBarHeight;

    public NavigationBar(Context context) {
        super(context);
        mBarHeight = DimensionUtils.dp2px(context, 48);
        int pad = DimensionUtils.dp2px(context, 12);
        setBackgroundColor(ContextCompat.getColor(context, R.color.assistant_navigation_bar_bg));
        setMinimumHeight(mBarHeight);

        mLeftButton = new ImageView(context);
        mLeftButton.setImageResource(R.drawable.as_ic_back);
        mLeftButton.setPadding(pad, 0, pad, 0);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, mBarHeight);
        lp.addRule(ALIGN_PARENT_START);
        addView(mLeftButton, lp);

        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(18);
        mTitleView.setSingleLine();
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setGravity(Gravity.CENTER);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, mBarHeight);
        lp.addRule(CENTER_HORIZONTAL);
        // Equal margins of one bar height plus padding on both sides reserve room for the side
        // buttons; longer titles are cut with an ellipsis.
        lp.leftMargin = lp.rightMargin = mBarHeight + pad;
        addView(mTitleView, lp);

        mRightButton = new TextView(context);
        mRightButton.setTextColor(Color.WHITE);
        mRightButton.setTextSize(16);
        mRightButton.setGravity(Gravity.CENTER);
        mRightButton.setPadding(pad, 0, pad, 0);
        mRightButton.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, mBarHeight);
        lp.addRule(ALIGN_PARENT_END);
        addView(mRightButton, lp);
    }

    /**
     * With fill, the bar grows by the status bar height and keeps its buttons below it.
     */
    public void setFillStatusBar(boolean fill) {
        int top = fill ? StatusBarUtils.getStatusBarHeight(getContext()) : 0;
        setPadding(0, top, 0, 0);
        // Raising the minimum height along with the padding keeps a full bar height of room below
        // the status bar.
        setMinimumHeight(mBarHeight + top);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitle(int titleRes) {
        mTitleView.setText(titleRes);
    }

    public void setCenterTitle(int titleRes) {
        mTitleView.setText(titleRes);
    }

    public void setRightButtonTitle(CharSequence title) {
        mRightButton.setText(title);
        mRightButton.setVisibility(VISIBLE);
    }

    public void setRightButtonDrawable(Drawable drawable) {
        // The drawable goes on the left of the button's text.
        mRightButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        mRightButton.setVisibility(VISIBLE);
    }

    public void setRightButtonOnClickListener(View.OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    public void setLeftButtonOnClickListener(View.OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }
}
