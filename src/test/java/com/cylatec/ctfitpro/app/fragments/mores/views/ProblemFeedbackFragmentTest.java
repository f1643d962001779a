/*
 * Runs the feedback screen against a local GreenMail SMTP server whose host and port reach the
 * mail sender through system properties, so submitted feedback can be read back as a MimeMessage.
 * Because the feedback row is only listed while SDK_INT reads 29, setUp installs lifecycle
 * callbacks that force SDK_INT to 29 when SettingFragment is created and restore the real value
 * once a fragment view has been created. setUp then starts the app as a new user and opens the
 * feedback screen; each test fills both fields through submit, and tearDown clears the properties
 * and stops the server.
 */
package com.cylatec.ctfitpro.app.fragments.mores.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.AppHost;
import com.cylatec.ctfitpro.app.MainActivity;
import com.cylatec.ctfitpro.app.fragments.SettingFragment;
import com.cylatec.ctfitpro.app.fragments.mores.MoreTabUser;
import com.cylatec.ctfitpro.app.fragments.mores.data.MailSender;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import javax.mail.internet.MimeMessage;

/**
 * More → Feedback (offered up to Android 10): a description of more than six characters with a valid
 * address is mailed and the screen closes; anything else is refused and nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ProblemFeedbackFragmentTest {

    /**
     * dynamicPort lets the server choose its port when it starts, so setUp reads the port back
     * from getSmtp() instead of relying on a fixed number.
     */
    private final GreenMail mGreenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    private MainActivity main;
    private MoreTabUser user;

    @Before
    public void setUp() {
        mGreenMail.start();
        // Creates a GreenMail account with this address, login and password, so SMTP
        // authentication with these credentials succeeds.
        mGreenMail.setUser("sender@mail.example", "sender@mail.example", "YOUR_AUTHORIZATION_CODE");
        // Both properties are set before the app is started, so the first submit already goes to
        // the local server.
        System.setProperty(MailSender.PROPERTY_HOST, "127.0.0.1");
        System.setProperty(MailSender.PROPERTY_PORT, Integer.toString(mGreenMail.getSmtp().getPort()));
        // The More tab lists the feedback row up to Android 10: the version check reads 29 while the
        // tab builds its rows.
        int sdk = Build.VERSION.SDK_INT;
        // Forces SDK_INT only between SettingFragment's creation and the next fragment view
        // creation, so the rest of the app sees the real version again.
        FragmentManager.FragmentLifecycleCallbacks android10 = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle state) {
                if (f instanceof SettingFragment) {
                    // SDK_INT is a static final field, so it is changed through reflection; the
                    // value stays until onFragmentViewCreated writes sdk back.
                    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
                }
            }

            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            }
        };
        // Fragment callbacks must be registered on an activity's fragment manager, so an activity
        // callback hooks each MainActivity as it is created.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle state) {
                // onActivityPreCreated runs before MainActivity's onCreate, so the callback is in
                // place before any fragment exists; passing true also covers fragments held in
                // child fragment managers.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(android10, true);
                }
            }

            // The remaining callbacks only satisfy the interface and do nothing.
            public void onActivityCreated(Activity activity, Bundle state) { }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });
        main = new AppHost("C0:11:22:33:44:55", "Z37_4455", true).startAsNewUser().get();
        user = new MoreTabUser(main);
        user.tapRow(main.getText(R.string.setting_proplem_feedback_title));
    }

    @After
    public void tearDown() {
        // Clearing the properties keeps later tests from sending to a server that is about to be
        // stopped.
        System.clearProperty(MailSender.PROPERTY_HOST);
        System.clearProperty(MailSender.PROPERTY_PORT);
        mGreenMail.stop();
    }

    private void submit(String problem, String mail) {
        ((EditText) user.screen().findViewById(R.id.et_problem_describe)).setText(problem);
        ((EditText) user.screen().findViewById(R.id.et_linkman_mail)).setText(mail);
        user.screen().findViewById(R.id.button_problem_submit).performClick();
        // Waits 400 ms through AppHost.idle after the click, before the caller checks toast,
        // screen or mailbox.
        AppHost.idle(400);
    }

    @Test
    public void describedProblemIsMailed() throws Exception {
        submit("The strap broke", "user@example.com");

        // Being back on the settings screen shows the feedback screen closed after sending.
        assertTrue(user.top() instanceof SettingFragment);
        // waitForIncomingEmail blocks for up to 10000 ms until one message has arrived and returns
        // false if none does.
        assertTrue(mGreenMail.waitForIncomingEmail(10000, 1));
        MimeMessage mail = mGreenMail.getReceivedMessages()[0];
        // The recipient is fixed by the app rather than taken from the form; the user's address
        // appears only in the body, as checked below.
        assertEquals("feedback@mail.example", mail.getAllRecipients()[0].toString());
        String body = (String) mail.getContent();
        assertTrue(body, body.startsWith("The strap broke"));
        assertTrue(body, body.contains("user@example.com"));
    }

    @Test
    public void shortDescriptionOrBadAddressIsRefused() {
        // "broken" has exactly six characters, one fewer than required, so the description is
        // refused with a toast.
        submit("broken", "user@example.com");
        assertEquals(main.getString(R.string.setting_proplem_discrible), ShadowToast.getTextOfLatestToast());
        // An address without a domain suffix and an empty address are both refused; the hint
        // colour check below covers them.
        submit("The strap broke", "user@example");
        submit("The strap broke", "");

        assertTrue(user.top() instanceof ProblemFeedbackFragment);
        // A refused address turns the mail field's hint to the progress-bar colour; after the
        // empty submit the hint is what is shown.
        assertEquals(main.getColor(R.color.color_progressBar_ridding),
                ((EditText) user.screen().findViewById(R.id.et_linkman_mail)).getCurrentHintTextColor());
        // A full second without a message confirms that none of the three submits sent mail.
        assertFalse(mGreenMail.waitForIncomingEmail(1000, 1));
    }
}
