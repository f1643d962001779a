/*
 * Sends a MailInfo over SMTP. Both send methods get a header-complete message from createMessage,
 * set the body, and call Transport.send. They report success as a boolean and log failures instead
 * of throwing. createMessage builds a fresh Session from properties each time, so the
 * system-property overrides are read on every send.
 */
package com.cylatec.ctfitpro.app.fragments.mores.data;

import android.util.Log;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * Sends a MailInfo over SMTP, with SSL on port 465. Blocking: call it off the main thread.
 * The system properties "feedback.smtp.host" and "feedback.smtp.port", when set, replace the
 * server named in the MailInfo (runs and tests point it at a local server that way).
 */
public class MailSender {

    private static final String TAG = "MailSender";
    public static final String PROPERTY_HOST = "feedback.smtp.host";
    public static final String PROPERTY_PORT = "feedback.smtp.port";

    /**
     * The content becomes the whole body. Only MessagingException is caught and turned into false;
     * other exceptions propagate to the caller.
     */
    public boolean sendTextMail(MailInfo mailInfo) {
        try {
            MimeMessage message = createMessage(mailInfo);
            message.setText(mailInfo.getContent(), "UTF-8");
            Transport.send(message);
            return true;
        } catch (MessagingException e) {
            Log.e(TAG, "sending text mail failed", e);
            return false;
        }
    }

    /**
     * The content as the first part, the file as an attachment under its own name.
     */
    public boolean sendFileMail(MailInfo mailInfo, File file) {
        // Catches every Exception, because MimeUtility.encodeText can throw
        // UnsupportedEncodingException, which is not a MessagingException.
        try {
            MimeMessage message = createMessage(mailInfo);
            Multipart multipart = new MimeMultipart();
            MimeBodyPart textPart = new MimeBodyPart();
            textPart.setText(mailInfo.getContent(), "UTF-8");
            multipart.addBodyPart(textPart);
            MimeBodyPart filePart = new MimeBodyPart();
            // FileDataSource reads the file when the message is written out during Transport.send,
            // so the file must still exist at that point.
            filePart.setDataHandler(new DataHandler(new FileDataSource(file)));
            // encodeText leaves ASCII names unchanged and encodes non-ASCII ones as RFC 2047
            // words, so mail clients show the right attachment name.
            filePart.setFileName(MimeUtility.encodeText(file.getName()));
            multipart.addBodyPart(filePart);
            message.setContent(multipart);
            Transport.send(message);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "sending file mail failed", e);
            return false;
        }
    }

    private MimeMessage createMessage(MailInfo mailInfo) throws MessagingException {
        // The system property, when set, replaces the MailInfo port. The resulting host and port
        // must be non-null, because Properties rejects null values.
        String port = System.getProperty(PROPERTY_PORT, mailInfo.getMailServerPort());
        Properties props = new Properties();
        props.put("mail.smtp.host", System.getProperty(PROPERTY_HOST, mailInfo.getMailServerHost()));
        props.put("mail.smtp.port", port);
        props.put("mail.smtp.auth", Boolean.toString(mailInfo.isValidate()));
        // SSL is chosen from the effective port after the override: "465" turns it on, while "587"
        // or "25" connects without it.
        props.put("mail.smtp.ssl.enable", Boolean.toString("465".equals(port)));
        // 15000 ms, or 15 seconds, for both connecting and reading, so an unreachable server ends
        // in a failure instead of a hang.
        props.put("mail.smtp.connectiontimeout", "15000");
        props.put("mail.smtp.timeout", "15000");
        // Stays null when validate is false, so the session has no credentials to offer.
        Authenticator authenticator = null;
        if (mailInfo.isValidate()) {
            final PasswordAuthentication authentication =
                    new PasswordAuthentication(mailInfo.getUserName(), mailInfo.getPassword());
            authenticator = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return authentication;
                }
            };
        }
        // getInstance returns a new session rather than the shared default, so these properties
        // apply to this message alone.
        MimeMessage message = new MimeMessage(Session.getInstance(props, authenticator));
        message.setFrom(new InternetAddress(mailInfo.getFromAddress()));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(mailInfo.getToAddress()));
        // Subject is encoded as UTF-8. The sent date is the moment the message is built.
        message.setSubject(mailInfo.getSubject(), "UTF-8");
        message.setSentDate(new Date());
        return message;
    }
}
