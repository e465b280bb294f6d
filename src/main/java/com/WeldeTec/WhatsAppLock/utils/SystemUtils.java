package com.WeldeTec.WhatsAppLock.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.v4.content.ContextCompat;

/**
 * Checks of the Android version and of the permissions the app depends on, and the foreground app
 * read from the usage statistics.
 */
public class SystemUtils {

    /**
     * How far back the usage events are read while a foreground app is already known; the lock
     * service asks every half second.
     */
    private static final long QUERY_WINDOW_MS = 10 * 1000;
    /**
     * How far back they are read while none is known yet, so an app already open when the service
     * starts is found.
     */
    private static final long FIRST_QUERY_WINDOW_MS = 60 * 60 * 1000;

    /**
     * The last app seen moving to the foreground. No new event means it is still there.
     */
    private static volatile String sForegroundPackage;

    /**
     * API 23 and up, where dangerous permissions are granted at run time.
     */
    public static boolean isM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isPromissionWrite(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPromissionCamera(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the user has granted this app usage access, which queryUsageStats needs. Always
     * true below API 21, which has no such access.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasUsageAccess(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName());
        if (mode == AppOpsManager.MODE_DEFAULT) {
            // Not set by the user: the permission itself decides.
            return context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * The package of the app in the foreground: the latest MOVE_TO_FOREGROUND usage event, or the
     * one found before when no app has moved since. An empty string when none is known, for
     * example before usage access is granted. Needs API 22.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static String queryUsageStats(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return "";
        }
        UsageStatsManager usageStatsManager = (UsageStatsManager) context
                .getSystemService(Context.USAGE_STATS_SERVICE);
        if (usageStatsManager == null) {
            return sForegroundPackage == null ? "" : sForegroundPackage;
        }
        long end = System.currentTimeMillis();
        long begin = end - (sForegroundPackage == null ? FIRST_QUERY_WINDOW_MS : QUERY_WINDOW_MS);
        UsageEvents events = usageStatsManager.queryEvents(begin, end);
        if (events != null) {
            String latest = null;
            long latestTime = Long.MIN_VALUE;
            UsageEvents.Event event = new UsageEvents.Event();
            while (events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND
                        && event.getTimeStamp() >= latestTime) {
                    latest = event.getPackageName();
                    latestTime = event.getTimeStamp();
                }
            }
            if (latest != null) {
                sForegroundPackage = latest;
            }
        }
        return sForegroundPackage == null ? "" : sForegroundPackage;
    }
}
