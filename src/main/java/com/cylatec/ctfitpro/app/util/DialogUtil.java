package com.cylatec.ctfitpro.app.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bigkoo.pickerview.view.OptionsPickerView;
import com.cylatec.ctfitpro.R;

/**
 * Dialog helpers: the loading dialog and the placement of picker dialogs.
 */
public class DialogUtil {

    /**
     * A spinner with a message; Back and outside taps do not close it.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.loading_dialog);
        TextView messageView = dialog.findViewById(R.id.loading_dialog_message);
        messageView.setText(msg);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Docks the picker's dialog at the bottom of the screen, full width, without the dialog
     * frame's margins.
     */
    public static void dialogBottom(OptionsPickerView pickerView) {
        Window window = pickerView.getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void openDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
