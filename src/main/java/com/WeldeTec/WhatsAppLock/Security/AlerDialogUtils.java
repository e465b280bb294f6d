/*
 * Wraps a support-library AlertDialog in a chaining helper: init or initNocancel builds the dialog
 * and shows it at once, and the setters return the same instance. Button labels fall back to the
 * submit_text and cancel_text resources when no custom label was set.
 */
package com.WeldeTec.WhatsAppLock.Security;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.WeldeTec.WhatsAppLock.R;

public class AlerDialogUtils {
    private AlertDialog alertDialog;
    private String cancelltitle;
    private String sureTitle;
    private Context mContext;

    public AlerDialogUtils(Context mContext) {
        this.mContext = mContext;
    }

    public static AlerDialogUtils alerDialogUtils(Context mContext) {
        return new AlerDialogUtils(mContext);
    }

    /**
     * The custom labels are read here, so setPositiveTitle and setNegativeTitle must be called
     * before init to take effect. The mContext argument, not the field, builds the dialog.
     */
    public AlerDialogUtils init(Context mContext, String title, String msg,
                                DialogInterface.OnClickListener confirlistener, DialogInterface.OnClickListener cancellisten) {
        alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(sureTitle == null ? mContext.getString(R.string.submit_text) : sureTitle,
                        confirlistener)
                .setNegativeButton(cancelltitle == null ? mContext.getString(R.string.cancel_text) : cancelltitle,
                        cancellisten).create();
        alertDialog.show();
        return this;
    }

    /**
     * Like init, but the dialog has only a positive button, so it offers no cancel choice.
     */
    public AlerDialogUtils initNocancel(Context mContext, String title, String msg,
                                        DialogInterface.OnClickListener confirlistener, DialogInterface.OnClickListener cancellisten) {
        alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(sureTitle == null ? mContext.getString(R.string.submit_text) : sureTitle,
                        confirlistener)
                .create();
        alertDialog.show();
        return this;
    }

    /**
     * Must follow init or initNocancel, because alertDialog is null until then and this would
     * throw NullPointerException. It changes the dialog that is already showing.
     */
    public AlerDialogUtils setTitle(String title) {
        alertDialog.setTitle(title);
        return this;
    }

    public AlerDialogUtils setMessage(String msg) {
        alertDialog.setMessage(msg);
        return this;
    }

    /**
     * Stored for the next init call; it does not relabel a dialog already built.
     */
    public AlerDialogUtils setPositiveTitle(String title) {
        this.sureTitle = title;
        return this;
    }

    public AlerDialogUtils setNegativeTitle(String title) {
        this.cancelltitle = title;
        return this;
    }
}
