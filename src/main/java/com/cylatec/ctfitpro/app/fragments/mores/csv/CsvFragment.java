/*
 * Exports personal data as a CSV file. A tap on the export button runs exportAndSend, which writes
 * the file through writeCsv, reports the outcome in mMessageTv, and hands the file to SendMailUtil
 * only if writing succeeded. writeCsv emits a profile block from the first stored
 * ReceiveSettingData, then reading rows built by row in three groups: heart rate, blood pressure,
 * SpO2. quote escapes the one free-text field.
 */
package com.cylatec.ctfitpro.app.fragments.mores.csv;

import android.os.Environment;
import android.widget.TextView;

import com.zaltator.protocol.data.MeasureBloodInfo;
import com.zaltator.protocol.data.MeasureHRInfo;
import com.zaltator.protocol.data.MeasureSPOInfo;
import com.zaltator.protocol.data.ReceiveSettingData;
import com.zaltator.protocol.util.StringUtils;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.fragments.BaseFragment;
import com.cylatec.ctfitpro.app.fragments.mores.data.SendMailUtil;

import org.litepal.LitePal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * "Export personal data": writes the stored profile and the heart rate, blood pressure and SpO2
 * readings to personal_data.csv (app documents folder) and sends it with SendMailUtil.
 */
public class CsvFragment extends BaseFragment {

    /**
     * Fixed name, so each export overwrites the previous file.
     */
    private static final String FILE_NAME = "personal_data.csv";

    private TextView mMessageTv;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_csv;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mMessageTv = findViewById(R.id.csv_tv_message);
        findViewById(R.id.csv_btn_export).setOnClickListener(v -> exportAndSend());
    }

    private void exportAndSend() {
        // App-specific external Documents folder.
        File file = new File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), FILE_NAME);
        try {
            // On an IOException the failure text is shown and no mail is sent.
            writeCsv(file);
        } catch (IOException e) {
            e.printStackTrace();
            mMessageTv.setText(R.string.csv_export_failed);
            return;
        }
        // The message shows the full path before the file is passed to SendMailUtil, with the
        // export-personal-data title string as the second argument.
        mMessageTv.setText(getString(R.string.csv_export_saved, file.getPath()));
        SendMailUtil.send(file, getString(R.string.settings_export_personal_data));
    }

    /**
     * A profile block (header + one row), a blank line, then one row per reading:
     * type,date,time,value1,value2.
     */
    private static void writeCsv(File file) throws IOException {
        // Creates the Documents folder if it does not exist yet, since FileOutputStream cannot
        // create missing parent folders.
        file.getParentFile().mkdirs();
        // Try-with-resources flushes and closes the writer even when a write throws. Text is
        // encoded as UTF-8.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write("name,gender,age,height,weight,goal_steps,walk_stride,run_stride\n");
            // Only the first stored profile is exported. With none, the header line is followed by
            // no row.
            ReceiveSettingData user = LitePal.findFirst(ReceiveSettingData.class);
            if (user != null) {
                out.write(StringUtils.format("%s,%d,%d,%d,%d,%d,%d,%d\n", quote(user.userName), user.userGender,
                        user.userAge, user.userHeight, user.userWeight, user.goalSteps, user.walkStride, user.runStride));
            }
            // The leading newline leaves the blank line between the profile block and the readings
            // block.
            out.write("\ntype,date,time,value1,value2\n");
            // Groups come out as heart rate, then blood pressure, then SpO2, each ordered by
            // ascending id.
            for (MeasureHRInfo m : LitePal.order("id asc").find(MeasureHRInfo.class)) {
                out.write(row("heart_rate", m.year, m.month, m.day, m.hour, m.minute, m.heartRate, ""));
            }
            for (MeasureBloodInfo m : LitePal.order("id asc").find(MeasureBloodInfo.class)) {
                // Blood pressure is the only type that fills value2 (bloodMin). The others pass
                // "", so their lines end in a comma.
                out.write(row("blood_pressure", m.year, m.month, m.day, m.hour, m.minute, m.bloodMax, String.valueOf(m.bloodMin)));
            }
            for (MeasureSPOInfo m : LitePal.order("id asc").find(MeasureSPOInfo.class)) {
                out.write(row("spo2", m.year, m.month, m.day, m.hour, m.minute, m.spo2, ""));
            }
        }
    }

    private static String row(String type, int year, int month, int day, int hour, int minute, int value1, String value2) {
        // Pads the date and time fields, so month 3 becomes "03" and hour 7, minute 5 becomes
        // "07:05". value1 is written as a plain integer.
        return StringUtils.format("%s,%04d-%02d-%02d,%02d:%02d,%d,%s\n", type, year, month, day, hour, minute, value1, value2);
    }

    /**
     * Null becomes an empty field. A value containing a comma, quote or newline is wrapped in
     * quotes with inner quotes doubled, so a"b,c becomes "a""b,c". Other text is returned
     * unchanged.
     */
    private static String quote(String text) {
        if (text == null) return "";
        if (text.contains(",") || text.contains("\"") || text.contains("\n")) {
            return "\"" + text.replace("\"", "\"\"") + "\"";
        }
        return text;
    }
}
