/*
 * Makes a verification code off the main thread, mails it to the given address, and reports the
 * result on the main thread. doInBackground leaves either the code or the caught exception in a
 * field. onPostExecute then reads that field and calls exactly one of the two abstract callbacks.
 * A subclass therefore receives the code only after sending has returned without an exception.
 */
package com.WeldeTec.WhatsAppLock.task;

import android.os.AsyncTask;
import android.util.Log;

import com.WeldeTec.WhatsAppLock.task.mail.MailSenderInfo;
import com.WeldeTec.WhatsAppLock.task.mail.MailSenderUtils;
import com.WeldeTec.WhatsAppLock.utils.IdentifyingUtils;

public abstract class SendEmailTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Set only when sending throws; onPostExecute passes it to onFailure, and it stays null on
     * success.
     */
    private Exception e;
    private String code;
    private String email;

    public SendEmailTask(String email) {
        this.email = email;
    }

    @Override protected Boolean doInBackground(Void... params) {
        // A new code is made on each execution, and it is the same value that is mailed and later
        // handed to onComplete.
        code = IdentifyingUtils.generateCode();
        MailSenderInfo mailInfo = MailSenderUtils.fillMailSenderInfo(email, "App Lock",
                "您的验证码是 : " + code + " 30分钟后失效");
        Log.i("Emial",email);
        try {
            MailSenderUtils.sendTextMail(mailInfo);
        } catch (Exception e) {
            this.e = e;
            return false;
        }
        return true;
    }

    @Override protected void onPostExecute(Boolean aBoolean) {
        if (aBoolean) {
            onComplete(code);
        } else {
            onFailure(e);
        }
    }

    public abstract void onComplete(String result);

    public abstract void onFailure(Exception e);
}
