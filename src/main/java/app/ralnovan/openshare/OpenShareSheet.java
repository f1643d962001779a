/*
 * Offers an entry to share targets in an ActionSheet. The WeChat action checks for the app and
 * shows a toast when it is missing. The other-apps action saves the entry's bitmap as a PNG in the
 * shared image store and passes its content URI to Android's share chooser, and Cancel has no
 * handler. A missing bitmap, or a failed insert or write, ends in a toast instead of a chooser.
 */
package app.ralnovan.openshare;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

import com.cylatec.ctfitpro.R;

import app.ralnovan.assistant.actionsheet.ActionHandler;
import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;
import app.ralnovan.assistant.utils.ToastUtils;
import app.ralnovan.openshare.wxapi.WeChatStandIn;
import app.ralnovan.openshare.wxapi.WxShareEntry;

/**
 * A sheet of share targets for an entry: WeChat, other apps (Android's share chooser) and Cancel.
 */
public class OpenShareSheet {

    public void show(final Activity activity, final WxShareEntry entry) {
        ActionSheet sheet = new ActionSheet(activity);
        sheet.addAlertAction(new AlertAction(0, R.string.openshare_target_wechat, new ActionHandler() {
            @Override
            public void onActionClicked(ActionSheet sheet, AlertAction action) {
                if (!WeChatStandIn.isWeChatInstalled(activity)) {
                    ToastUtils.toast(activity, R.string.openshare_wechat_not_installed);
                }
            }
        }));
        sheet.addAlertAction(new AlertAction(0, R.string.openshare_target_more, new ActionHandler() {
            @Override
            public void onActionClicked(ActionSheet sheet, AlertAction action) {
                shareWithChooser(activity, entry);
            }
        }));
        sheet.addAlertAction(new AlertAction(1, R.string.openshare_btn_cancel, null));
        sheet.show(true);
    }

    private static void shareWithChooser(Activity activity, WxShareEntry entry) {
        Uri uri = null;
        if (entry.sharedBitmap != null) {
            ContentValues values = new ContentValues();
            // The timestamp gives each saved image its own display name.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "share_" + System.currentTimeMillis() + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            try {
                uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    OutputStream out = activity.getContentResolver().openOutputStream(uri);
                    if (out != null) {
                        // PNG is lossless, so the quality 100 is ignored.
                        entry.sharedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                    }
                }
            } catch (Exception e) {
                // Any exception from inserting or writing drops the URI, so the user gets the
                // failure toast rather than a chooser.
                uri = null;
            }
        }
        // Also reached when there is no bitmap or the store refused the insert.
        if (uri == null) {
            ToastUtils.toast(activity, R.string.openshare_share_failed);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen app read the saved image through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getText(R.string.openshare_target_more)));
    }
}
