package com.WeldeTec.WhatsAppLock.task.mail;

import java.util.Date;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mail with JavaMail. The server is a setting: JavaMail's own system properties
 * mail.smtp.host (default localhost) and mail.smtp.port (default 25); the sender is mail.from
 * (default noreply@localhost).
 */
public class MailSenderUtils {

    public static MailSenderInfo fillMailSenderInfo(String toAddress, String subject, String content) {
        return new MailSenderInfo(toAddress, subject, content);
    }

    /**
     * Sends the mail as UTF-8 text. Returns true once the server has taken it; a bad address or an
     * unreachable server throws MessagingException instead.
     */
    public static boolean sendTextMail(MailSenderInfo info) throws MessagingException {
        MimeMessage message = new MimeMessage(Session.getInstance(System.getProperties()));
        message.setFrom(new InternetAddress(System.getProperty("mail.from", "noreply@localhost")));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(info.toAddress));
        message.setSubject(info.subject, "UTF-8");
        message.setSentDate(new Date());
        message.setText(info.content, "UTF-8");
        Transport.send(message);
        return true;
    }
}
