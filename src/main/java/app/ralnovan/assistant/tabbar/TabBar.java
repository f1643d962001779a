package app.ralnovan.assistant.tabbar;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import com.cylatec.ctfitpro.R;

import app.ralnovan.assistant.uitableview.DimensionUtils;

/**
 * The bottom tab bar. A tap on another tab moves the highlight, then calls onTabSelected(new) and
 * onTabUnselected(old); the bar never moves any page itself. selectTab only moves the highlight.
 */
public class TabBar extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    private final ArrayList<View> mTabs = new ArrayList<>();
    private OnTabSelectedListener mListener;
    private int mActiveColor;
    private int mInActiveColor;
    private int mSelected;

    public TabBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        mActiveColor = ContextCompat.getColor(context, R.color.assistant_tint);
        mInActiveColor = ContextCompat.getColor(context, R.color.uitableview_color_lightGray);
    }

    public void setActiveColor(int colorRes) {
        mActiveColor = ContextCompat.getColor(getContext(), colorRes);
        refresh();
    }

    public void setInActiveColor(int colorRes) {
        mInActiveColor = ContextCompat.getColor(getContext(), colorRes);
        refresh();
    }

    public void setBarBackgroundColor(int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    /**
     * The tab highlighted at start; may be set before the tabs are added.
     */
    public void setFirstSelectedPosition(int position) {
        mSelected = position;
        refresh();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    public void selectTab(int position) {
        mSelected = position;
        refresh();
    }

    public int getCurrentSelectedPosition() {
        return mSelected;
    }

    public void addItem(TabBarItem item) {
        Context context = getContext();
        final int position = mTabs.size();
        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        int pad = DimensionUtils.dp2px(context, 4);
        tab.setPadding(0, pad, 0, pad);
        tab.setMinimumHeight(DimensionUtils.dp2px(context, 52));

        ImageView icon = new ImageView(context);
        icon.setImageResource(item.iconRes);
        tab.addView(icon);
        TextView title = new TextView(context);
        title.setTextSize(11);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        if (item.titleRes != 0) {
            title.setText(item.titleRes);
        } else {
            title.setText(item.title);
        }
        title.setVisibility(TextUtils.isEmpty(title.getText()) ? GONE : VISIBLE);
        tab.addView(title);

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(position);
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mTabs.add(tab);
        refresh();
    }

    private void onTabClicked(int position) {
        int old = mSelected;
        if (position == old) {
            if (mListener != null) {
                mListener.onTabReselected(position);
            }
            return;
        }
        selectTab(position);
        if (mListener != null) {
            mListener.onTabSelected(position);
            mListener.onTabUnselected(old);
        }
    }

    private void refresh() {
        for (int i = 0; i < mTabs.size(); i++) {
            LinearLayout tab = (LinearLayout) mTabs.get(i);
            boolean selected = i == mSelected;
            tab.getChildAt(0).setSelected(selected);
            ((TextView) tab.getChildAt(1)).setTextColor(selected ? mActiveColor : mInActiveColor);
        }
    }
}
