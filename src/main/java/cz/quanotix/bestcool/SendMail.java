package cz.quanotix.bestcool;

import android.os.AsyncTask;

import java.util.Date;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends the HTML report (params[0]) to the comma-separated addresses (params[1]). The SMTP server
 * and the sender are JavaMail's own settings: the system properties mail.smtp.host,
 * mail.smtp.port and mail.from. The result is "OK" or a message for the user.
 */
public class SendMail extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        if (params[1] == null || params[1].trim().isEmpty()) {
            return "Nejsou nastaveny e-mailové adresy pro zasílání reportů";
        }
        try {
            Session session = Session.getInstance(System.getProperties());
            MimeMessage message = new MimeMessage(session);
            message.setFrom();
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(params[1]));
            message.setSubject("BestCool report", "UTF-8");
            message.setSentDate(new Date());
            message.setContent(params[0], "text/html; charset=UTF-8");
            Transport.send(message);
            return "OK";
        } catch (Exception e) {
            return "Email se nepodařilo odeslat: " + e.getMessage();
        }
    }
}
