package com.WeldeTec.WhatsAppLock.settings;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.WeldeTec.WhatsAppLock.LaunchActivity;

import com.WeldeTec.WhatsAppLock.services.LockGuardService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the system's part of bindService for each test: screens that bind LockGuardService get its
 * real binder; the service is destroyed after the test.
 */
final class LockServiceBinding extends ExternalResource {

    private ServiceController<LockGuardService> controller;

    /** The device's top task is this app's own screen (the service's watch loop and onPause read it). */
    static void appOnTop() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, LaunchActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** The running service the screens are bound to. */
    LockGuardService get() {
        return controller.get();
    }

    /** Screens bound from now on are not connected: the binding is pending or the service went away. */
    static void unconnected() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LockGuardService.class), null);
    }

    @Override
    protected void before() {
        appOnTop();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, LockGuardService.class);
        controller = Robolectric.buildService(LockGuardService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LockGuardService.class),
                controller.get().onBind(intent));
    }

    @Override
    protected void after() {
        controller.destroy();
    }
}
