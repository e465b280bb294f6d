/*
 * Tests NetworkTask through Fetch. Fetch's background work waits on a latch, then passes a fixed
 * JSON body to sendResponse. Its parseResponse reads the "ok" field and posts code 200 to the
 * callback. The callback handler on the main looper records each message as "what code message",
 * so messageCode 7 appears as the leading number. One test checks the progress dialog while the
 * work is blocked and after it ends. The other calls sendResponse directly with several codes and
 * bodies and checks which callbacks arrive.
 */
package com.talrelor.ad.task;

import static com.talrelor.ad.task.BackgroundTaskTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTaskTest {

    /** Callback messages as "what code message". */
    private final List<String> received = new ArrayList<>();
    /**
     * Returning true marks each message as handled.
     */
    private final Handler callback = new Handler(Looper.getMainLooper(), m -> {
        ResultInfo info = (ResultInfo) m.obj;
        received.add(m.what + " " + info.code + " " + info.message);
        return true;
    });

    /** Parses entry as JSON {"ok": text} and sends code 200 with the text. */
    private class Fetch extends NetworkTask {
        final CountDownLatch gate = new CountDownLatch(1);
        volatile boolean done;

        Fetch() {
            // Every Fetch builds its own Activity to give to NetworkTask.
            super(Robolectric.buildActivity(Activity.class).setup().get(), callback);
            // Set after super(); the received strings show it as each message's what.
            messageCode = 7;
        }

        @Override
        protected Integer runInBackground() {
            try {
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Code 100 with a JSON body reaches parseResponse, which gives "7 200 fine".
            sendResponse(100, "{\"ok\":\"fine\"}", "/status");
            done = true;
            return 0;
        }

        @Override
        protected void parseResponse(Message message, ResultInfo info, String entry)
                throws JSONException {
            info.message = new JSONObject(entry).getString("ok");
            info.code = 200;
            message.obj = info;
            mCallbackHandler.sendMessage(message);
        }
    }

    @Test
    public void progressDialogShowsDuringWorkAndIsDismissedAfter() throws Exception {
        Fetch task = new Fetch();
        task.execute();
        shadowOf(Looper.getMainLooper()).idle();
        // After one idle, the dialog is showing while runInBackground is still blocked on gate.
        assertTrue(task.mProgressDialog.isShowing());
        task.gate.countDown();
        // Waits for both conditions, because done is set on the worker before the dialog is
        // dismissed.
        idleUntil(() -> task.done && !task.mProgressDialog.isShowing());
        assertEquals("7 200 fine", received.get(0));
    }

    @Test
    public void sendResponseReportsFailuresToTheCallback() {
        Fetch task = new Fetch();
        // Three calls give only two callback messages: code 102 first, then 101, each with its
        // fixed text.
        task.sendResponse(100, "not json", "/status");
        task.sendResponse(101, "body", "{\"ok\":\"fine\"}");
        task.sendResponse(103, "body", "{\"ok\":\"fine\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());
        assertEquals("7 102 系统返回失败，请您稍后再试。", received.get(0));
        assertEquals("7 101 您的网络出错啦！请检查网络是否连通", received.get(1));

        // A null argument leaves mParams empty rather than null.
        task.setParams(null);
        assertTrue(task.mParams.isEmpty());
    }
}
