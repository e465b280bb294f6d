/*
 * Shows and dismisses the owning NetworkTask's progress dialog on this handler's thread: 0 shows
 * it, while 1 and 2 dismiss it.
 */
package com.talrelor.ad.task;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler {
    /**
     * Reads the task's mProgressDialog on each message, so replacing that field changes which
     * dialog is shown or dismissed.
     */
    final NetworkTask owner;

    ProgressHandler(NetworkTask task) {
        owner = task;
    }


    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 1: {
                // Exceptions from dismiss are printed and swallowed, so they do not propagate out
                // of the handler.
                try {
                    if (owner.mProgressDialog != null)
                        owner.mProgressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 0: {
                // The isShowing check keeps show from being called twice for one dialog.
                if (owner.mProgressDialog != null && (!owner.mProgressDialog.isShowing())) {
                    try {
                        owner.mProgressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            case 2: //取消进度对话框
                try {
                    if (owner.mProgressDialog != null)
                        owner.mProgressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
