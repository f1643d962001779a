package com.cylatec.ctfitpro.app.fragments.mores.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;

/**
 * The feedback mail reaches a local SMTP server that MailSender is pointed at.
 */
@RunWith(RobolectricTestRunner.class)
public class SendMailUtilTest {

    private GreenMail mGreenMail;

    @Before
    public void setUp() {
        mGreenMail = new GreenMail(ServerSetupTest.SMTP);
        mGreenMail.start();
        mGreenMail.setUser("sender@mail.example", "sender@mail.example", "YOUR_AUTHORIZATION_CODE");
        System.setProperty(MailSender.PROPERTY_HOST, "127.0.0.1");
        System.setProperty(MailSender.PROPERTY_PORT, Integer.toString(ServerSetupTest.SMTP.getPort()));
    }

    @After
    public void tearDown() {
        System.clearProperty(MailSender.PROPERTY_HOST);
        System.clearProperty(MailSender.PROPERTY_PORT);
        mGreenMail.stop();
    }

    @Test
    public void feedbackTextIsMailed() throws Exception {
        SendMailUtil.send("the strap broke");
        assertTrue(mGreenMail.waitForIncomingEmail(10000, 1));
        MimeMessage mail = mGreenMail.getReceivedMessages()[0];
        assertEquals("feedback@mail.example", mail.getAllRecipients()[0].toString());
        assertEquals("Feedback for tinwoopro Android", mail.getSubject());
        assertEquals("the strap broke", GreenMailUtil.getBody(mail).trim());
    }

    @Test
    public void fileIsMailedAsAttachment() throws Exception {
        File file = File.createTempFile("export", ".csv");
        Files.write(file.toPath(), "date,steps\n2026-12-17,8000\n".getBytes("UTF-8"));
        SendMailUtil.send(file, "export");
        assertTrue(mGreenMail.waitForIncomingEmail(10000, 1));
        String raw = GreenMailUtil.getWholeMessage(mGreenMail.getReceivedMessages()[0]);
        assertTrue(raw.contains(file.getName()));
        assertTrue(raw.contains("2026-12-17,8000"));
    }
}
