/*
 * Checks the personal-data export end to end. setUp starts a GreenMail SMTP server on a free port
 * and points MailSender at it through two system properties, and tearDown clears them and stops
 * the server. The test saves one heart-rate reading, taps More → export, and checks both the save
 * path shown on screen and the text of the mailed attachment.
 */
package com.cylatec.ctfitpro.app.fragments.mores.csv;

import static org.junit.Assert.assertTrue;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.MainActivity;
import com.cylatec.ctfitpro.app.fragments.mores.MoreTabUser;
import com.cylatec.ctfitpro.app.fragments.mores.data.MailSender;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.zaltator.protocol.data.MeasureHRInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * More → Export personal data: the stored readings are written to a CSV file that is mailed as an
 * attachment.
 */
@RunWith(RobolectricTestRunner.class)
public class CsvFragmentTest {

    /**
     * dynamicPort lets the server take any free port, and setUp passes the real port to MailSender
     * afterwards.
     */
    private final GreenMail mGreenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

    @Before
    public void setUp() {
        mGreenMail.start();
        // Registers the account the app logs in with, so the server accepts its login.
        mGreenMail.setUser("sender@mail.example", "sender@mail.example", "YOUR_AUTHORIZATION_CODE");
        // Both properties must be set before the export is tapped, because the mail goes out
        // during that tap.
        System.setProperty(MailSender.PROPERTY_HOST, "127.0.0.1");
        System.setProperty(MailSender.PROPERTY_PORT, Integer.toString(mGreenMail.getSmtp().getPort()));
    }

    @After
    public void tearDown() {
        // Cleared so that later tests in the same JVM do not send mail to a server that has
        // stopped.
        System.clearProperty(MailSender.PROPERTY_HOST);
        System.clearProperty(MailSender.PROPERTY_PORT);
        mGreenMail.stop();
    }

    @Test
    public void storedReadingsAreMailedAsCsv() {
        MainActivity main = new AppHost("C0:11:22:33:44:55", "Z37_4455", true).startAsNewUser().get();
        MeasureHRInfo reading = new MeasureHRInfo();
        reading.year = 2026;
        reading.month = 12;
        reading.day = 16;
        reading.hour = 8;
        reading.minute = 30;
        reading.heartRate = 72;
        reading.save();
        MoreTabUser user = new MoreTabUser(main);
        user.tapRow(main.getText(R.string.settings_export_personal_data));
        user.tap(main.getText(R.string.csv_btn_export));

        assertTrue(user.shows(main.getString(R.string.csv_export_saved,
                main.getExternalFilesDir("Documents") + "/personal_data.csv")));
        // Blocks for up to 10 seconds until exactly one message has arrived.
        assertTrue(mGreenMail.waitForIncomingEmail(10000, 1));
        String mail = GreenMailUtil.getWholeMessage(mGreenMail.getReceivedMessages()[0]);
        assertTrue(mail.contains("personal_data.csv"));
        assertTrue(mail.contains("name,gender,age,height,weight,goal_steps,walk_stride,run_stride"));
        // Hour 8 and minute 30 come out zero-padded as 08:30, followed by the rate 72 and a
        // trailing comma.
        assertTrue(mail.contains("heart_rate,2026-12-16,08:30,72,"));
    }
}
