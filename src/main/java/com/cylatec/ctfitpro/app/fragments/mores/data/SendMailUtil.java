/*
 * Sends feedback mail, either plain text or with a file attached, on a new background thread, then
 * reports the outcome as a toast. Both send paths build the same mail settings through creatMail,
 * which differ only in body text, and hand them to a new MailSender. The worker thread calls show,
 * which hands the toast back to the main thread before touching the UI.
 */
package com.cylatec.ctfitpro.app.fragments.mores.data;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.MyApplication;

import java.io.File;

public class SendMailUtil {

    private static final String MAIL_SEDN_SERVER_ADDRESS = "smtp.qq.com";
    private static final String MAIL_SEND_PROT_NUMBER = "465";
    private static final String MAIL_SEND_AUTHORIZATION_CODE = "YOUR_AUTHORIZATION_CODE";
    private static final String MAIL_SEND_ADDRESS = "sender@mail.example";
    private static final String MAIL_RECEIVE_ADDRESS = "feedback@mail.example";


    /**
     * Returns at once, because the mail goes out on a new thread; callers get no result and learn
     * the outcome only through the toast.
     */
    public static void send(File attachment, String sum){

        MailInfo mailInfo = creatMail(sum);

        MailSender mailSender = new MailSender();
        // Each call starts its own thread, so concurrent sends are neither queued nor merged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = mailSender.sendFileMail(mailInfo, attachment);
                if (isSuccess){
                    show("发送成功");
                } else {
                    show("发送失败");
                }
            }
        }).start();
    }

    /**
     * Runs on the send thread, which has no Looper of its own; Toast needs one, so the toast is
     * posted to the main thread.
     */
    private static void show(String str){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.getContext(), str , Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Follows the same flow as the attachment overload, but its toasts use localized string
     * resources instead of fixed text.
     */
    public static void send(String str) {

        MailInfo mailInfo = creatMail(str);
        MailSender mailSender = new MailSender();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = mailSender.sendTextMail(mailInfo);
                if (isSuccess){
                    show(MyApplication.getInstance().getString(R.string.settings_alarms_syncing_success));
                } else {
                    show(MyApplication.getInstance().getString(R.string.settings_saving_failed));
                }
            }
        }).start();
    }

    /**
     * Every mail uses the same fixed sending account, recipient and subject; only the body varies.
     */
    private static MailInfo creatMail(String str) {
        MailInfo mailInfo = new MailInfo();
        //邮箱服务器
        mailInfo.setMailServerHost(MAIL_SEDN_SERVER_ADDRESS);
        //发送端邮箱服务端口
        mailInfo.setMailServerPort(MAIL_SEND_PROT_NUMBER);
        //获取验证
        mailInfo.setValidate(true);
        mailInfo.setUserName(MAIL_SEND_ADDRESS);
        mailInfo.setPassword(MAIL_SEND_AUTHORIZATION_CODE);//您的邮箱令牌密码
        mailInfo.setFromAddress(MAIL_SEND_ADDRESS);//发送的邮箱地址
        mailInfo.setToAddress(MAIL_RECEIVE_ADDRESS);//发到哪个邮件去
        mailInfo.setSubject("Feedback for tinwoopro Android");//邮件主题
        mailInfo.setContent(str);
        return mailInfo;
    }
}
