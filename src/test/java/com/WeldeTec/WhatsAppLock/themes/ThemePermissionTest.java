/*
 * Tests the permission gate in front of the theme grid. Opening it with CAMERA or
 * WRITE_EXTERNAL_STORAGE denied shows a warning dialog whose message names what is missing;
 * warning() and message() read the latest dialog. The negative button backs out to the app list.
 * The positive button opens the app details settings, and the grid loads once a return from
 * settings finds both permissions granted.
 */
package com.WeldeTec.WhatsAppLock.themes;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.fragments.ThemeFragment;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ThemePermissionTest extends ThemeTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    private AlertDialog warning() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String message() {
        return ((TextView) warning().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void missingCameraPermissionWarnsAndCancelReturnsToTheAppList() throws Exception {
        themeFile("a.jpg");
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        RecyclerView grid = openGrid();
        // The grid holds only its two fixed tiles while the warning is up, even though a.jpg
        // exists.
        assertTrue(warning().isShowing());
        assertEquals(main.getString(R.string.noCamare), message());
        assertEquals(2, grid.getAdapter().getItemCount());
        // IsMyOwen is true at this point, and cancelling the warning clears it.
        assertTrue(PrefUtils.IsMyOwen(main));

        warning().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(warning().isShowing());
        assertNull(main.getCurrentFragment());
        assertTrue(main.getAppListFragment().isVisible());
        assertFalse(PrefUtils.IsMyOwen(main));
    }

    @Test
    public void eachMissingPermissionHasItsWarningAndSettingsReturnLoadsTheGrid() throws Exception {
        themeFile("a.jpg");
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        RecyclerView grid = openGrid();
        // With both permissions denied the combined message appears. Granting CAMERA before
        // returning from settings narrows it to the write warning.
        assertEquals(main.getString(R.string.noALl), message());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        warning().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", main.getPackageName(), null), settings.getData());
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(warning().isShowing());
        assertEquals(main.getString(R.string.noWrite), message());

        // Once write is granted too, the next return dismisses the dialog and loads the grid with
        // a.jpg as a third item.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        warning().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(main).receiveResult(next(), Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(warning().isShowing());
        assertEquals(3, grid.getAdapter().getItemCount());
        assertTrue(main.getCurrentFragment() instanceof ThemeFragment);
    }
}
