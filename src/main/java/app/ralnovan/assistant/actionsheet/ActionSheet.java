package app.ralnovan.assistant.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import com.cylatec.ctfitpro.R;

import app.ralnovan.assistant.uitableview.DimensionUtils;

/**
 * A bottom sheet with an optional message and one button per action, in the order they were added;
 * cancel-style actions sit in a separate block at the bottom. A tap dismisses the sheet and then
 * calls the action's handler, if any.
 */
public class ActionSheet extends Dialog {
    private final ArrayList<AlertAction> mActions = new ArrayList<>();
    private CharSequence mMessage;

    public ActionSheet(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setMessage(int messageRes) {
        mMessage = getContext().getText(messageRes);
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
    }

    public void addAlertAction(AlertAction action) {
        mActions.add(action);
    }

    /**
     * Builds the sheet from the current message and actions and shows it; animated slides it in
     * from the bottom.
     */
    public void show(boolean animated) {
        Context context = getContext();
        int pad = DimensionUtils.dp2px(context, 8);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout group = newGroup(context);
        LinearLayout cancelGroup = newGroup(context);
        if (mMessage != null) {
            TextView message = newButton(context, mMessage, ContextCompat.getColor(context, R.color.uitableview_color_lightGray));
            message.setTextSize(13);
            group.addView(message);
        }
        for (final AlertAction action : mActions) {
            int color = ContextCompat.getColor(context, action.style == AlertAction.STYLE_DESTRUCTIVE
                    ? R.color.assistant_destructive : R.color.assistant_tint);
            TextView button = newButton(context, action.getTitle(context), color);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (action.handler != null) {
                        action.handler.onActionClicked(ActionSheet.this, action);
                    }
                }
            });
            (action.style == AlertAction.STYLE_CANCEL ? cancelGroup : group).addView(button);
        }
        if (group.getChildCount() > 0) {
            root.addView(group);
        }
        if (cancelGroup.getChildCount() > 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = pad;
            root.addView(cancelGroup, lp);
        }
        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(animated ? android.R.style.Animation_InputMethod : 0);
        }
        show();
    }

    private static LinearLayout newGroup(Context context) {
        LinearLayout group = new LinearLayout(context);
        group.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(DimensionUtils.dp2px(context, 12));
        group.setBackground(bg);
        return group;
    }

    private static TextView newButton(Context context, CharSequence text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(18);
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(DimensionUtils.dp2px(context, 56));
        return view;
    }
}
