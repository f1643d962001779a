/*
 * Lets the user pick a watch-face picture from an action sheet, by taking a photo or choosing one
 * from the gallery, then sends it through the system crop activity for a 240 by 240 square.
 * Control passes through three activity results in turn: a photo or a picked image leads to
 * startPhotoZoom, and the crop result leads to setPicWithUri. That step decodes the cropped file,
 * reports it to the callback and writes the dial binary. The caller hears of the picture first,
 * and of the ready binary only when writing succeeded.
 */
package com.cylatec.ctfitpro.app.fragments.dialplate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import app.ralnovan.assistant.actionsheet.ActionHandler;
import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.tool.FileUtil;
import com.cylatec.ctfitpro.app.tool.UriUtils;
import com.cylatec.ctfitpro.app.tool.UserDefaults;
import com.cylatec.ctfitpro.app.util.AGpsPermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The flow of managers.TakePortraitManager (action sheet, camera or gallery, square crop) for a
 * custom watch face, with its own files so the profile portrait is left alone. The picked picture
 * is written as DCIM/CustomBaseMap/CustomDialPlate.bin, the file the dial upload sends in 4096-byte
 * packets: DIAL_SIZE x DIAL_SIZE pixels, row by row, each RGB565 in two bytes, high byte first.
 * The host fragment must forward onActivityResult here.
 */
public class CustomTakePortraitManager {

    /**
     * Implemented by the host. The first method receives the cropped picture and the path FileUtil
     * returned for its saved copy; upDateView follows only after the binary is written.
     */
    public interface OnPickPortraitCallback {
        void onPickPortraitCallback(Drawable portraitDrawable, String path);

        /**
         * The .bin is ready to upload.
         */
        void upDateView();
    }

    private static final int DIAL_SIZE = 240;
    private static final String IMAGE_FILE_NAME = "custom_dial.jpg";
    private static final String TEMP_IMAGE_FILE_NAME = "custom_dial_temp.jpg";

    /**
     * Request codes the host passes back through onActivityResult; they must not clash with other
     * requests started from the same fragment.
     */
    private static final int REQUESTCODE_TAKE = 0;
    private static final int REQUESTCODE_PICK = 1;
    private static final int REQUESTCODE_CUTTING = 2;

    /**
     * Tags stored on the action-sheet entries and switched on in the handler.
     */
    private static final int ACTION_TAKE_PICTURES = 0x9001;
    private static final int ACTION_TAKE_ALBUM = 0x9002;
    private static final int ACTION_CANCEL = 0x9003;

    private final Fragment mFragment;
    private final OnPickPortraitCallback mPickPortraitCallback;
    private ActionSheet mActionSheetDialog;

    public CustomTakePortraitManager(Fragment fragment, OnPickPortraitCallback callback) {
        mFragment = fragment;
        mPickPortraitCallback = callback;
    }

    private File rootFile(String name) {
        return new File(UserDefaults.getExternalRootPath(mFragment.requireContext()), name);
    }

    public void showActionSheet() {
        // The sheet is built once and reused on later calls.
        if (mActionSheetDialog == null) {
            mActionSheetDialog = new ActionSheet(mFragment.getActivity());

            AlertAction takePhoto = new AlertAction(Menu.NONE, mFragment.getString(R.string.btn_take_pictures), mActionHandler);
            takePhoto.setTag(ACTION_TAKE_PICTURES);
            mActionSheetDialog.addAlertAction(takePhoto);

            AlertAction takeAlbum = new AlertAction(Menu.NONE, mFragment.getString(R.string.btn_take_album), mActionHandler);
            takeAlbum.setTag(ACTION_TAKE_ALBUM);
            mActionSheetDialog.addAlertAction(takeAlbum);

            AlertAction cancel = new AlertAction(Gravity.CENTER_HORIZONTAL, mFragment.getString(R.string.btn_cancel), mActionHandler);
            cancel.setTag(ACTION_CANCEL);
            mActionSheetDialog.addAlertAction(cancel);
        }
        mActionSheetDialog.show(false);
    }

    private final ActionHandler mActionHandler = new ActionHandler() {
        @Override
        public void onActionClicked(ActionSheet sheet, AlertAction action) {
            switch (action.getTag()) {
                case ACTION_TAKE_ALBUM: {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    mFragment.startActivityForResult(intent, REQUESTCODE_PICK);
                    break;
                }
                case ACTION_TAKE_PICTURES: {
                    // The camera is launched only when the permission helper returns true;
                    // otherwise this tap does nothing further.
                    if (AGpsPermissionHelper.requestCamaresPermission(getActivity())) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera app writes the photo into custom_dial.jpg under the external
                        // root path, and onActivityResult later crops that same file rather than
                        // anything in the result intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.fromFile(getActivity(), rootFile(IMAGE_FILE_NAME)));
                        intent.putExtra("return-data", false);
                        mFragment.startActivityForResult(intent, REQUESTCODE_TAKE);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private Activity getActivity() {
        return mFragment.getActivity();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled step ends the flow without touching the files or calling back.
        if (resultCode == Activity.RESULT_CANCELED) return;
        switch (requestCode) {
            case REQUESTCODE_TAKE:
                // The photo's URI is rebuilt from the same file the capture intent was given.
                startPhotoZoom(UriUtils.fromFile(getActivity(), rootFile(IMAGE_FILE_NAME)));
                break;
            case REQUESTCODE_PICK:
                // A gallery pick without a URI is ignored.
                if (data != null && data.getData() != null) startPhotoZoom(data.getData());
                break;
            case REQUESTCODE_CUTTING:
                setPicWithUri(Uri.fromFile(rootFile(TEMP_IMAGE_FILE_NAME)));
                break;
            default:
                break;
        }
    }

    private void startPhotoZoom(Uri uri) {
        File tempFile = rootFile(TEMP_IMAGE_FILE_NAME);
        try {
            // The crop output file is created ahead of time; if that fails, the error is only
            // logged and the crop still starts.
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 the source URI gets a read grant so the crop activity can open it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX/aspectY of 1 and outputX/outputY of DIAL_SIZE ask the crop activity for a 240 by
        // 240 square.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", DIAL_SIZE);
        intent.putExtra("outputY", DIAL_SIZE);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        intent.putExtra("return-data", false);
        mFragment.startActivityForResult(intent, REQUESTCODE_CUTTING);
    }

    private void setPicWithUri(Uri uri) {
        Bitmap bitmap = null;
        try (InputStream inputStream = getActivity().getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An unreadable crop result stops here, with no callback at all.
        if (bitmap == null) return;

        String path = FileUtil.saveFile(getActivity(), IMAGE_FILE_NAME, bitmap);
        mPickPortraitCallback.onPickPortraitCallback(new BitmapDrawable(mFragment.getResources(), bitmap), path);
        if (writeDialBin(bitmap)) {
            mPickPortraitCallback.upDateView();
        }
    }

    private boolean writeDialBin(Bitmap picture) {
        // Scales again to 240 by 240 because the crop activity may return another size; a square
        // input keeps its proportions.
        Bitmap scaled = Bitmap.createScaledBitmap(picture, DIAL_SIZE, DIAL_SIZE, true);
        int[] pixels = new int[DIAL_SIZE * DIAL_SIZE];
        scaled.getPixels(pixels, 0, DIAL_SIZE, 0, 0, DIAL_SIZE, DIAL_SIZE);
        byte[] bin = new byte[pixels.length * 2];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Keeps the top 5 bits of red, 6 of green and 5 of blue, and drops alpha; the masks
            // also discard the sign bits that >> copies in. Example: 0xFF336699 gives 0x3000 |
            // 0x0320 | 0x0013 = 0x3333, stored as 0x33, 0x33.
            int rgb565 = ((p >> 8) & 0xF800) | ((p >> 5) & 0x07E0) | ((p >> 3) & 0x001F);
            bin[2 * i] = (byte) (rgb565 >> 8);
            bin[2 * i + 1] = (byte) rgb565;
        }
        // The binary goes in the app's own external files directory rather than shared storage.
        File dir = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM), "CustomBaseMap");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "CustomDialPlate.bin"))) {
            out.write(bin);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
