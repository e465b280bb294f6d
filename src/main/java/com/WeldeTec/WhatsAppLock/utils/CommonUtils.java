package com.WeldeTec.WhatsAppLock.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.WeldeTec.WhatsAppLock.LaunchActivity;
import com.WeldeTec.WhatsAppLock.R;

import java.util.Random;

/**
 * Small helpers: the random keypad order, dip to pixel sizes and the lock service's
 * notification.
 */
public class CommonUtils {

    private static final Random RANDOM = new Random();

    /**
     * The numbers 0 to n-1 in random order, each once. Example: 10 gives a shuffled keypad.
     */
    public static int[] getSequence(int n) {
        int[] sequence = new int[n];
        for (int i = 0; i < n; i++) {
            sequence[i] = i;
        }
        // Fisher-Yates shuffle.
        for (int i = n - 1; i > 0; i--) {
            int j = RANDOM.nextInt(i + 1);
            int temp = sequence[i];
            sequence[i] = sequence[j];
            sequence[j] = temp;
        }
        return sequence;
    }

    /**
     * dpValue density-independent pixels in pixels, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The width in pixels of one of columns equal columns across the screen; 1 gives the screen
     * width.
     */
    public static int getdipWid(Context context, int columns) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return columns > 0 ? width / columns : width;
    }

    /**
     * Builds, without posting it, the ongoing notification of the running lock service. A tap on
     * it opens LaunchActivity, that is the unlock screen. The caller posts it under
     * R.id.notification_id.
     */
    public static Notification generateNotification(Context context, int contentRes, int titleRes) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, R.id.notification_id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_menu_lock_press)
                .setContentTitle(context.getString(titleRes))
                .setContentText(context.getString(contentRes))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .build();
    }
}
