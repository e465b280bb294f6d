package com.WeldeTec.WhatsAppLock.task.mail;

/**
 * One plain-text mail: its recipient, subject and text.
 */
public class MailSenderInfo {
    final String toAddress;
    final String subject;
    final String content;

    MailSenderInfo(String toAddress, String subject, String content) {
        this.toAddress = toAddress;
        this.subject = subject;
        this.content = content;
    }
}
