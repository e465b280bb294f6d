package com.WeldeTec.WhatsAppLock.task.mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mail with JavaMail. The server comes from the JavaMail settings in the system
 * properties: mail.smtp.host (default localhost) and mail.smtp.port (default 25), the sender from
 * mail.from, and, when mail.smtp.user is set, a login with mail.smtp.user and mail.smtp.password.
 * Any other mail.* property set there (for example mail.smtp.starttls.enable) is passed on.
 */
public class MailSenderUtils {

    private static final String DEFAULT_HOST = "localhost";
    private static final String DEFAULT_PORT = "25";
    private static final String DEFAULT_FROM = "noreply@localhost";
    /**
     * Connect and read timeouts in milliseconds, unless set in the system properties, so a
     * server that does not answer fails the send instead of blocking it.
     */
    private static final String DEFAULT_TIMEOUT = "30000";

    /**
     * A mail to toAddress, with the server settings read now from the system properties.
     */
    public static MailSenderInfo fillMailSenderInfo(String toAddress, String subject, String content) {
        MailSenderInfo info = new MailSenderInfo();
        info.setMailServerHost(System.getProperty("mail.smtp.host", DEFAULT_HOST));
        info.setMailServerPort(System.getProperty("mail.smtp.port", DEFAULT_PORT));
        String user = System.getProperty("mail.smtp.user");
        info.setUserName(user);
        info.setPassword(System.getProperty("mail.smtp.password"));
        // Without mail.from, a user name that is an address is the sender.
        String from = System.getProperty("mail.from");
        if (from == null || from.length() == 0) {
            from = user != null && user.contains("@") ? user : DEFAULT_FROM;
        }
        info.setFromAddress(from);
        info.setToAddress(toAddress);
        info.setSubject(subject);
        info.setContent(content);
        return info;
    }

    /**
     * Sends the mail as UTF-8 text. Returns true once the server has taken it; a bad address, a
     * failed login or an unreachable server throws MessagingException instead.
     */
    public static boolean sendTextMail(MailSenderInfo info) throws MessagingException {
        Properties props = new Properties();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("mail.") && !name.equals("mail.smtp.password")) {
                props.setProperty(name, System.getProperty(name));
            }
        }
        props.setProperty("mail.smtp.host", info.getMailServerHost());
        props.setProperty("mail.smtp.port", info.getMailServerPort());
        if (!props.containsKey("mail.smtp.connectiontimeout")) {
            props.setProperty("mail.smtp.connectiontimeout", DEFAULT_TIMEOUT);
        }
        if (!props.containsKey("mail.smtp.timeout")) {
            props.setProperty("mail.smtp.timeout", DEFAULT_TIMEOUT);
        }

        Authenticator authenticator = null;
        if (info.isValidate()) {
            props.setProperty("mail.smtp.auth", "true");
            final String userName = info.getUserName();
            final String password = info.getPassword() == null ? "" : info.getPassword();
            authenticator = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(userName, password);
                }
            };
        }
        Session session = Session.getInstance(props, authenticator);

        if (info.getToAddress() == null || info.getToAddress().length() == 0) {
            throw new AddressException("No recipient");
        }
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(info.getFromAddress()));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(info.getToAddress()));
        message.setSubject(info.getSubject(), "UTF-8");
        message.setSentDate(new Date());
        message.setText(info.getContent(), "UTF-8");
        Transport.send(message);
        return true;
    }
}
