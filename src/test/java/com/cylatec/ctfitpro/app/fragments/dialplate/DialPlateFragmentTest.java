package com.cylatec.ctfitpro.app.fragments.dialplate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.fragments.mores.MoreTabUser;
import com.cylatec.ctfitpro.app.fragments.mores.firmware.FirmwareUpgradeFragmentTest;
import com.zaltator.protocol.UserDefaults;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.features.dialPlate.ThumbData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import app.ralnovan.assistant.fragment.NavigationFragment;
import localserver.LocalWebServer;

/**
 * More → screen saver: the built-in faces and the served one are listed; choosing the served one
 * downloads its .wf file and uploads it to the watch in 4096-byte chunks until "completed"; a
 * custom face is made from a picked picture and uploaded the same way; a watch lost midway ends in
 * "fail" and back to the list.
 */
@RunWith(RobolectricTestRunner.class)
public class DialPlateFragmentTest {
    AppHost host;
    DialPlateActivity dials;

    @After
    public void tearDown() {
        BHDataManager.isDialPlateUpgrade = false;
        BHUartBinder.getInstance().disconnect();
        AppHost.idle(100);
        host.watch.shutdown();
    }

    /** The payload bytes of the watch's received 0A frames with this ext (last-packet bit ignored). */
    byte[] received(int ext) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] frame : host.watch.received) {
            if (frame[0] == 0x0A && (frame[1] & 0x7F) == ext) {
                bytes.write(frame, 4, frame.length - 4);
            }
        }
        return bytes.toByteArray();
    }

    /** Opens the watch-face screen from the More tab of a connected app. */
    DialPlateActivity openDials() {
        MoreTabUser user = FirmwareUpgradeFragmentTest.moreTabConnected(host);
        AppHost.waitFor(() -> UserDefaults.getThumbList(host.app) != null);
        user.tapRow(user.main.getString(R.string.setting_more_screen_saver));
        return Robolectric.buildActivity(DialPlateActivity.class, shadowOf(user.main).getNextStartedActivity()).setup().get();
    }

    static NavigationFragment navigationOf(DialPlateActivity dials) {
        return (NavigationFragment) dials.getSupportFragmentManager().getPrimaryNavigationFragment();
    }

    /** Waits, as long as the shown progress keeps moving, until the upload shows "completed". */
    static void waitForCompleted(TextView state) {
        String completed = state.getContext().getString(R.string.dial_plate_update_completed);
        String[] shown = {""};
        while (!completed.contentEquals(state.getText())) {
            AppHost.waitFor(() -> !shown[0].contentEquals(state.getText()));
            shown[0] = state.getText().toString();
        }
    }

    /** With the face listed and its file served (none when face is null), picks it (grid position
     *  38, after the 38 built-in ones) on the watch-face screen; returns the upload screen's state
     *  text. */
    TextView chooseServedFace(LocalWebServer server, byte[] face) {
        server.serve("/clientThump.php", "[{\"client\":\"CT\",\"thumbnail\":\"10039\",\"watchType\":\"Z37\","
                + "\"picUrl\":\"http://thumbs.example/png/10039.png\"}]");
        if (face != null) {
            server.serve("/bin/10039.wf", 200, face);
        }
        dials = openDials();
        GridView grid = dials.findViewById(R.id.photo_wall);
        assertEquals(39, grid.getAdapter().getCount());
        assertEquals("00038", ((ThumbData) grid.getAdapter().getItem(37)).thumbnail);
        assertEquals("10039", ((ThumbData) grid.getAdapter().getItem(38)).thumbnail);

        grid.performItemClick(null, 38, 38);
        ((AlertDialog) AppHost.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertTrue(navigationOf(dials).getTopFragment() instanceof DialPlateBinFragment);
        return navigationOf(dials).getTopFragment().getView().findViewById(R.id.dial_plate_state);
    }

    @Test
    public void servedFaceIsDownloadedAndUploadedInChunks() throws Exception {
        byte[] face = new byte[10_000];
        new Random(5).nextBytes(face);
        host = new AppHost("C0:11:22:33:44:55", "Z37_4455", true);
        try (LocalWebServer server = new LocalWebServer()) {
            waitForCompleted(chooseServedFace(server, face));
        }
        // 0A 83 opens the upload, 0A 06 carries the face in three chunks (4096, 4096, 1808), 0A 89 ends it.
        assertEquals(1, received(0x03).length);
        assertArrayEquals(face, received(0x06));
        assertEquals(1, received(0x09).length);
    }

    @Test
    public void watchLostDuringTheUploadShowsFailAndGoesBack() throws Exception {
        host = new AppHost("C0:11:22:33:44:55", "Z37_4455", true);
        try (LocalWebServer server = new LocalWebServer()) {
            TextView state = chooseServedFace(server, new byte[200_000]);
            AppHost.waitFor(() -> state.getText().toString().endsWith("%"));
            host.watch.dropLink();
            AppHost.waitFor(() -> dials.getString(R.string.dial_plate_upload_fail).contentEquals(state.getText()));
        }
        AppHost.idle(3100);
        assertTrue(navigationOf(dials).getTopFragment() instanceof DialPlateFragment);
    }

    @Test
    public void customFaceFromAPickedPictureIsUploaded() throws Exception {
        host = new AppHost("C0:11:22:33:44:55", "Z37_4455", true);
        dials = openDials();
        dials.findViewById(R.id.custom_dial).performClick();
        AppHost.idle(300);
        navigationOf(dials).getTopFragment().getView().findViewById(R.id.dial_choose_digital).performClick();
        AppHost.idle(300);
        View custom = navigationOf(dials).getTopFragment().getView();
        custom.findViewById(R.id.custom_picture_num).performClick();
        AppHost.idle(300);
        MoreTabUser.textView(AppHost.latestDialog().getWindow().getDecorView(), dials.getString(R.string.btn_take_album)).performClick();
        AppHost.idle(300);

        // The gallery returns a picture; the crop screen writes its square to the file it is given.
        ShadowActivity shadow = shadowOf(dials);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        AppHost.idle(300);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        AppHost.idle(300);

        custom.findViewById(R.id.button_num_update_the_dial).performClick();
        ((AlertDialog) AppHost.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView state = custom.findViewById(R.id.dial_plate_state);
        waitForCompleted(state);
        File bin = new File(dials.getExternalFilesDir(Environment.DIRECTORY_DCIM), "CustomBaseMap/CustomDialPlate.bin");
        // 0A 81 opens the custom face, 0A 04 carries the 240 x 240 RGB565 picture, 0A 87 ends it.
        assertEquals(1, received(0x01).length);
        assertArrayEquals(Files.readAllBytes(bin.toPath()), received(0x04));
        assertEquals(240 * 240 * 2, received(0x04).length);
        assertEquals(1, received(0x07).length);
    }
}
