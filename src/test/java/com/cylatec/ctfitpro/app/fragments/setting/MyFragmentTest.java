/*
 * Starts the app as a new user through AppHost, optionally connects the fake watch and waits for
 * its sync, then finds the My tab's settings table in tab 0. Each test drives rows and dialogs
 * through UserTaps and checks up to three places: the first ReceiveSettingData row stored with
 * LitePal, the text in the table rows, and, for the connected case, the user-info frames the fake
 * watch received. tearDown disconnects and shuts the fake watch down after every test.
 */
package com.cylatec.ctfitpro.app.fragments.setting;

import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.dialogView;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.find;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.pick;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.rows;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.shows;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.tab;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.tap;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.tapRow;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.userBlock;
import static com.cylatec.ctfitpro.app.fragments.setting.UserTaps.wheels;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.MainActivity;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.ReceiveSettingData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.ralnovan.assistant.uitableview.UITableView;

/** The My tab: photo, name, and the body values the watch counts with. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
    /**
     * Kept as a field so tearDown can reach its fake watch.
     */
    private AppHost host;
    private MainActivity main;
    private UITableView table;

    /** A new user in the US: imperial units, unless metric is picked on the first-run card. */
    private void openMyTab(boolean connected, boolean metric) {
        host = new AppHost("C0:11:22:33:44:55", "Z37_4455", true);
        main = host.startAsNewUser().get();
        // The connected case only continues once BHUartBinder reports that no data sync is
        // running.
        if (connected) {
            host.connectWatch();
            AppHost.waitFor(() -> !BHUartBinder.getInstance().isSyncingData());
        }
        // Choosing metric takes two taps on the first-run card: the metric option, then OK.
        if (metric) {
            tap(dialogView(), text(R.string.more_unit_type_metric));
            tap(dialogView(), text(R.string.btn_OK));
        }
        // Tapping tab 0 brings up the My screen, and its first UITableView is the settings table.
        table = find(tab(main, 0).getView(), UITableView.class).get(0);
    }

    @After
    public void tearDown() {
        // Disconnects and idles so the disconnect is processed, and only then stops the fake
        // watch.
        BHUartBinder.getInstance().disconnect();
        AppHost.idle(100);
        host.watch.shutdown();
    }

    private static ReceiveSettingData stored() {
        // findFirst queries the database on each call, so every check sees what the app last
        // saved.
        return LitePal.findFirst(ReceiveSettingData.class);
    }

    private String text(int id) {
        return main.getString(id);
    }

    @Test
    public void photoFromCameraIsCroppedAndItsPathStored() throws Exception {
        openMyTab(false, false);
        // The phone's shared Pictures folder, below external storage, where camera and crop write.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Sets the external storage root to the folder holding Pictures, so paths the app builds
        // under external storage fall next to the folder just created.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        tapRow(table, text(R.string.settings_profile_photo));
        tap(dialogView(), text(R.string.btn_take_pictures));
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A camera that wrote to EXTRA_OUTPUT returns no data intent, hence the null.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        AppHost.idle(100);

        // The crop screen gets the camera's picture and writes the square crop to its output.
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop input must be the same URI the camera was told to write to.
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
        Uri cropOutput = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 60 × 60 PNG to the crop output path, as the crop activity would, so the stored
        // file has content.
        try (FileOutputStream out = new FileOutputStream(cropOutput.getPath())) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
        AppHost.idle(100);

        String path = stored().headPortraitPath;
        // A length above zero shows a real file exists at the stored path.
        assertTrue(path, path.endsWith("portrait.jpg") && new File(path).length() > 0);

        // From the album the picked picture goes to the crop screen the same way.
        tapRow(table, text(R.string.settings_profile_photo));
        tap(dialogView(), text(R.string.btn_take_album));
        IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The album returns its pick as the result's data URI; the next activity started for a
        // result must be the crop for that URI.
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        AppHost.idle(100);
        assertEquals(picked, shadowOf(main).getNextStartedActivityForResult().intent.getData());

        // The default photo clears the stored path.
        tapRow(table, text(R.string.settings_profile_photo));
        tap(dialogView(), text(R.string.my_setting_head_recover_default_text));
        // Choosing the default photo stores an empty string, not null.
        assertEquals("", stored().headPortraitPath);
    }

    @Test
    public void nameIsStoredOnThePhone() {
        openMyTab(false, false);
        tapRow(table, text(R.string.my_name));
        ((EditText) dialogView().findViewById(R.id.edit_dialog_text)).setText("Robin");
        tap(dialogView(), text(R.string.camera_ok));
        assertEquals("Robin", stored().userName);
        // Row 1 of the table is the name row.
        assertTrue(shows(rows(table).get(1), "Robin"));
    }

    @Test
    public void metricChosenOnTheFirstRunCardGivesMetricPickers() {
        openMyTab(false, true);
        // Height opens at the stored 175 cm (the list runs from 90 cm).
        tapRow(table, text(R.string.settings_profile_height));
        // Index 85 is 175 − 90 cm; the second wheel stays at 0.
        assertArrayEquals(new int[]{85, 0}, wheels());
        // Index 90 is 90 + 90 = 180 cm.
        pick(90);
        assertEquals(180, stored().userHeight);
        assertTrue(shows(rows(table).get(4), "180" + text(R.string.unit_cm)));

        tapRow(table, text(R.string.settings_profile_gender));
        // Index 1 of the gender wheel is female, stored as 1.
        pick(1);
        assertEquals(1, stored().userGender);
        assertTrue(shows(rows(table).get(2), text(R.string.settings_profile_gender_female)));
    }

    /**
     * Runs under the en-GB locale, where the weight wheel counts kilograms from 30, as pick(72 −
     * 30) shows.
     */
    @Test
    @Config(qualifiers = "en-rGB")
    public void picksAreWrittenToTheWatch() {
        openMyTab(true, false);
        tapRow(table, text(R.string.settings_profile_weight));
        // Index 42 is 72 − 30, so 72 kg.
        pick(72 - 30);
        // Block 01: gender, age, height, weight, walk and run stride.
        AppHost.waitFor(() -> {
            byte[] block = userBlock(host.watch, 0x01);
            // userBlock returns the payload from the block type byte onwards, and offset 5 must
            // hold the picked weight, 72.
            return block != null && block[5] == 72;
        });

        // The step goal (3000 to 30000 by 500) goes out in block 07.
        tapRow(table, text(R.string.my_target_steps));
        // (10000 − 3000) / 500 = 14 is the index of the default goal.
        assertEquals((10000 - 3000) / 500, wheels()[0]);
        // (12000 − 3000) / 500 = 18 picks 12000 steps.
        pick((12000 - 3000) / 500);
        assertEquals(12000, stored().goalSteps);
        AppHost.waitFor(() -> {
            byte[] block = userBlock(host.watch, 0x07);
            // The goal is read little-endian from offsets 4 and 5: 12000 is 0x2EE0, so block[4] is
            // 0xE0 and block[5] is 0x2E.
            return block != null && ((block[4] & 0xFF) | (block[5] & 0xFF) << 8) == 12000;
        });
    }

    @Test
    public void imperialPickersShowFeetInchesAndPoundsAndStoreMetric() {
        openMyTab(false, false);

        // 175 cm is 68.9 in: 5 ft 9 in (the feet wheel starts at 3).
        assertTrue(shows(rows(table).get(4), "5" + text(R.string.unit_foot_ft) + "9" + text(R.string.unit_inch_in)));
        tapRow(table, text(R.string.settings_profile_height));
        // Feet index 2 is 3 + 2 = 5 ft, and inches index 9 is 9 in.
        assertArrayEquals(new int[]{2, 9}, wheels());
        // Feet index 3 is 6 ft and inches index 0 is 0 in.
        pick(3, 0);
        // 6 ft 0 in = 72 in = 182.88 cm.
        assertEquals(183, stored().userHeight);

        // 65 kg is 143 lb (the wheel starts at 65 lb); 154 lb is 69.85 kg.
        tapRow(table, text(R.string.settings_profile_weight));
        // 143 − 65 = 78 is the index for 143 lb, and the second wheel stays at 0.
        assertArrayEquals(new int[]{143 - 65, 0}, wheels());
        pick(154 - 65);
        // 69.85 kg is stored rounded to the whole kilogram, 70.
        assertEquals(70, stored().userWeight);
        assertTrue(shows(rows(table).get(5), "154" + text(R.string.unit_lb)));
    }
}
