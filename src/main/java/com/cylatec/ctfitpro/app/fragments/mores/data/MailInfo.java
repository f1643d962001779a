/*
 * Plain holder for one outgoing mail, filled through setters and read by MailSender when it builds
 * and sends a message. Nothing is checked here, and any field not set stays null.
 */
package com.cylatec.ctfitpro.app.fragments.mores.data;

/**
 * One mail for MailSender: the SMTP server and login, and the message itself.
 */
public class MailInfo {

    private String mailServerHost;
    /**
     * Kept as a string because MailSender puts it into the SMTP properties unchanged and compares
     * it with "465" to decide on SSL.
     */
    private String mailServerPort;
    /**
     * When true, MailSender turns on SMTP authentication with userName and password. When false,
     * both are ignored.
     */
    private boolean validate;
    private String userName;
    private String password;
    private String fromAddress;
    /**
     * A single address, parsed by InternetAddress as the only TO recipient.
     */
    private String toAddress;
    private String subject;
    /**
     * Sent as the UTF-8 text body, or as the first part when a file is attached.
     */
    private String content;

    public String getMailServerHost() {
        return mailServerHost;
    }

    public void setMailServerHost(String mailServerHost) {
        this.mailServerHost = mailServerHost;
    }

    public String getMailServerPort() {
        return mailServerPort;
    }

    public void setMailServerPort(String mailServerPort) {
        this.mailServerPort = mailServerPort;
    }

    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
