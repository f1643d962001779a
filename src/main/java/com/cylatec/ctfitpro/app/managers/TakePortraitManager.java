/*
 * Lets a fragment choose a profile portrait by camera or gallery, crop it square, and return it as
 * a drawable plus saved path. showActionSheet offers take, album, restore-default and cancel;
 * camera and gallery launch activities whose results the host fragment must forward to
 * onActivityResult. Both routes end in startPhotoZoom, which launches a crop activity writing into
 * temp.jpg; the crop result is decoded from that file, saved as portrait.jpg and handed to the
 * callback. Restore-default skips the flow and passes the bundled portrait with the marker path
 * "RECOVER".
 */
package com.cylatec.ctfitpro.app.managers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;

import androidx.core.content.ContextCompat;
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
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class TakePortraitManager {

    private static final String TAG = "TakePortraitManager";
    private static final String IMAGE_FILE_NAME = "portrait.jpg";
    private static final String TEMP_IMAGE_FILE_NAME = "temp.jpg";

    /**
     * Codes that tell the three activity results apart in onActivityResult.
     */
    private static final int REQUESTCODE_TAKE = 0;
    private static final int REQUESTCODE_PICK = 1;
    private static final int REQUESTCODE_CUTTING = 2;

    /**
     * Tags set on the sheet's actions and matched in mActionHandler.
     */
    private static final int ACTION_TAKE_PICTURES = 0x9001;
    private static final int ACTION_TAKE_ALBUM = 0x9002;
    private static final int ACTION_CANCEL = 0x9003;
    private static final int ACTION_RECOVER = 0x9004;

    public interface OnPickPortraitCallback {
        void onPickPortraitCallback(Drawable portraitDrawable, String path);
    }


    private Fragment mFragment;
    private OnPickPortraitCallback mPickPortraitCallback;

    private ActionSheet mActionSheetDialog;


    public TakePortraitManager(Fragment fragment, OnPickPortraitCallback callback) {
        mFragment = fragment;
        mPickPortraitCallback = callback;
    }

    /**
     * After this, methods that dereference mFragment can no longer be called.
     */
    public void destroy() {
        mFragment = null;
        mPickPortraitCallback = null;
    }

    private String getRootPath() {
        String rootPath = UserDefaults.getExternalRootPath(mFragment.requireContext());
        return rootPath;
    }

    /**
     * Set by getTempUri when a crop starts and read when the crop result arrives; it keeps its
     * last value between crops.
     */
    Uri tempPhotoUri;

    /**
     * Returns null without a fragment; if file creation throws, the previous tempPhotoUri
     * (possibly null) is returned.
     */
    private Uri getTempUri() {
        if (mFragment == null) {
            return null;
        }
        String rootPath = getRootPath();
        File saveFile = new File(rootPath, TEMP_IMAGE_FILE_NAME);
        try {
            saveFile.createNewFile();
            tempPhotoUri = Uri.fromFile(saveFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempPhotoUri;
    }

    private File getOutPutFile() {
        String rootPath = getRootPath();
        File saveFile = new File(rootPath, IMAGE_FILE_NAME);
        return saveFile;
    }

    /**
     * The sheet is built on the first call and reused afterwards.
     */
    public void showActionSheet() {
        if (mActionSheetDialog == null) {
            mActionSheetDialog = new ActionSheet(mFragment.getActivity());

            AlertAction takePhoto = new AlertAction(Menu.NONE, getString(R.string.btn_take_pictures), mActionHandler);
            takePhoto.setTag(ACTION_TAKE_PICTURES);
            mActionSheetDialog.addAlertAction(takePhoto);

            // 从相册中选择
            AlertAction takeAlbum = new AlertAction(Menu.NONE, getString(R.string.btn_take_album), mActionHandler);
            takeAlbum.setTag(ACTION_TAKE_ALBUM);
            mActionSheetDialog.addAlertAction(takeAlbum);


            AlertAction recover = new AlertAction(Menu.NONE,
                    getString(R.string.my_setting_head_recover_default_text),
                    mActionHandler);
            recover.setTag(ACTION_RECOVER);
            mActionSheetDialog.addAlertAction(recover);

            AlertAction cancel = new AlertAction(Gravity.CENTER_HORIZONTAL,
                    getString(R.string.btn_cancel),
                    mActionHandler);
            cancel.setTag(ACTION_CANCEL);
            mActionSheetDialog.addAlertAction(cancel);
        }

        mActionSheetDialog.show(false);
    }

    private ActionHandler mActionHandler = new ActionHandler() {
        @Override
        public void onActionClicked(ActionSheet sheet, final AlertAction action) {
            switch (action.getTag()) {
                case ACTION_TAKE_ALBUM: {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    mFragment.startActivityForResult(intent, REQUESTCODE_PICK);
                    break;
                }

                case ACTION_TAKE_PICTURES: {
                    // When the permission helper returns false, no camera activity is launched.
                    if (AGpsPermissionHelper.requestCamaresPermission(mFragment.getActivity())) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File outPutFile = getOutPutFile();
                        Uri uri = UriUtils.fromFile(getActivity(), outPutFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        // Asks the camera to write only to the EXTRA_OUTPUT file rather than
                        // return a bitmap in the result.
                        intent.putExtra("return-data", false);
                        mFragment.startActivityForResult(intent, REQUESTCODE_TAKE);
                    }
                    break;
                }

                case ACTION_RECOVER: {
                    if (mPickPortraitCallback != null) {
                        // "RECOVER" stands in for a path so the callback can tell a reset from a
                        // newly saved image.
                        mPickPortraitCallback.onPickPortraitCallback(ContextCompat.getDrawable(getActivity(), R.mipmap.ic_portrait), "RECOVER");
                    }
                    break;
                }

                case ACTION_CANCEL: {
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

    private String getString(int resId) {
        return mFragment.getString(resId);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUESTCODE_TAKE: // 调用相机拍照
                // 0 is RESULT_CANCELED; any other code is treated as success.
                if (resultCode == 0) {
                    return;
                }
                File outputFile = getOutPutFile();
                // Reads the photo back from the same file the capture intent was told to write.
                Uri uri = UriUtils.fromFile(getActivity(), outputFile);
                startPhotoZoom(uri);
                break;

            case REQUESTCODE_PICK:// 直接从相册获取
                if (resultCode == 0) {
                    return;
                }
                // A null data intent throws here and is caught, so no crop is started.
                try {
                    startPhotoZoom(data.getData());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;

            case REQUESTCODE_CUTTING:// 取得裁剪后的图片
                if (resultCode == 0) {
                    return;
                }
                // Decodes the file the crop activity was told to write in startPhotoZoom.
                if (tempPhotoUri != null) {
                    setPicWithUri(tempPhotoUri);
                }
                break;

            default:
                break;
        }
    }


    /**
     * 裁剪图片方法实现
     */
    public void startPhotoZoom(Uri uri) {
        // Output edge is 300 dp in pixels, e.g. density 2.0 gives 600 and 3.0 gives 900.
        DisplayMetrics dm = mFragment.getResources().getDisplayMetrics();
        final float density = dm.density;
        final int size = (int) (300 * density);

        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 on, the crop activity is granted read access to the source Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");

        // 1:1 aspect with equal output width and height yields a square JPEG.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        intent.putExtra("noFaceDetection", true);

        // getTempUri both creates the temp file and records its Uri for the REQUESTCODE_CUTTING
        // result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
        intent.putExtra("return-data", false);

        mFragment.startActivityForResult(intent, REQUESTCODE_CUTTING);
    }

    private void setPicWithUri(Uri uri) {

        Bitmap bitmap = null;
        InputStream inputStream = null;
        // A missing file is caught and leaves bitmap null, and the stream is closed either way.
        try {
            ContentResolver contentResolver = mFragment.getActivity().getContentResolver();
            inputStream = contentResolver.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A failed decode ends silently with no callback.
        if (bitmap != null) {
            Drawable drawable = new BitmapDrawable(null, bitmap);

            // The saved file's path, not the temp file, is what the callback receives.
            String path = FileUtil.saveFile(mFragment.getActivity(), IMAGE_FILE_NAME, bitmap);
            if (mPickPortraitCallback != null) {
                mPickPortraitCallback.onPickPortraitCallback(drawable, path);
            }
        }
    }
}
