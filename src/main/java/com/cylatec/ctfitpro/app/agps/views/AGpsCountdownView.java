/*
 * Full-screen dimmed popup that shows a shrinking seconds count and calls the listener once the
 * count reaches zero. Ticks run on the main looper through a single Runnable posted once a second.
 * cancel removes the pending tick before dismissing, so a cancelled countdown does not report.
 */
package com.cylatec.ctfitpro.app.agps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup over the anchor that counts down whole seconds (3, 2, 1) and then reports the finish.
 * cancel() closes it without reporting.
 */
public class AGpsCountdownView extends PopupWindow {

    public interface OnCountingListener {
        void onCountingFinish();
    }

    private final TextView mNumberTv;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnCountingListener mListener;
    private int mSeconds;

    public AGpsCountdownView(Context context) {
        super(context);
        mNumberTv = new TextView(context);
        mNumberTv.setTextSize(96);
        mNumberTv.setTextColor(Color.WHITE);
        mNumberTv.setGravity(Gravity.CENTER);
        setContentView(mNumberTv);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x99000000));
        // touches go on to the held record button, whose release cancels the countdown
        setTouchable(false);
    }

    public void startCountdown(int seconds, OnCountingListener listener, View anchor) {
        mListener = listener;
        mSeconds = seconds;
        mNumberTv.setText(String.valueOf(mSeconds));
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
        // The first tick comes a second after the starting number appears, so a countdown from 3
        // shows 3, 2, 1 and finishes after 3 s.
        mHandler.postDelayed(mTick, 1000);
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mSeconds--;
            // With seconds 0 or 1 the first tick already finishes, 1 s after start.
            if (mSeconds > 0) {
                mNumberTv.setText(String.valueOf(mSeconds));
                mHandler.postDelayed(this, 1000);
            } else {
                dismiss();
                // Dismissed before notifying, so the listener can show other UI without the popup
                // still on top.
                if (mListener != null) mListener.onCountingFinish();
            }
        }
    };

    public void cancel() {
        mHandler.removeCallbacks(mTick);
        dismiss();
    }
}
