/*
 * Runs result and progress callbacks on this handler's Looper thread, unpacking a TaskPayload from
 * message.obj.
 */
package com.talrelor.ad.task;

import android.os.Handler;
import android.os.Message;

final class TaskHandler extends Handler {
  static final int MESSAGE_POST_RESULT = 0x1;
  static final int MESSAGE_POST_PROGRESS = 0x2;

  public final void handleMessage(Message message) {
    TaskPayload payload = (TaskPayload)message.obj;
    switch (message.what) {
      case MESSAGE_POST_RESULT: {
        BackgroundTask task = payload.task;
        Object data = payload.data[0];
        // A cancelled task skips onPostExecute but still reaches FINISHED below, so it can never
        // be executed again.
        if (!task.mCancelled.get()) {
          task.onPostExecute(data);
        }
        task.mStatus = TaskStatus.FINISHED;
        break;
      }

      case MESSAGE_POST_PROGRESS: {
        BackgroundTask task = payload.task;
        Object[] data = payload.data;
        // Progress passes the whole data array, while a result uses only its first element.
        task.onProgressUpdate(data);
        break;
      }
    }
  }
}
