package com.WeldeTec.WhatsAppLock.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Keeps the app's open screens on a stack so they can all be closed at once, for example when the
 * screen turns off or the user leaves for another app. One instance per process.
 */
public class ScreenManager {

    private static ScreenManager sInstance;
    private final Stack<Activity> mActivityStack = new Stack<Activity>();

    private ScreenManager() {
    }

    public static synchronized ScreenManager getScreenManager() {
        if (sInstance == null) {
            sInstance = new ScreenManager();
        }
        return sInstance;
    }

    /**
     * Puts activity on top. An activity already on the stack is moved to the top, not held twice.
     */
    public synchronized void pushActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        mActivityStack.remove(activity);
        mActivityStack.push(activity);
    }

    /**
     * Finishes activity, unless it is already finishing, and takes it off the stack. An activity
     * that was never pushed is finished all the same.
     */
    public synchronized void popActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        mActivityStack.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Finishes every activity on the stack and empties it.
     */
    public synchronized void popAllActivities() {
        // Works on a copy: a finished activity may call popActivity for itself.
        List<Activity> activities = new ArrayList<Activity>(mActivityStack);
        mActivityStack.clear();
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
