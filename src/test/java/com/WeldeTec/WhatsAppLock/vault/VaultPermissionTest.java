/*
 * Tests the vault without storage write permission. Opening it shows a warning dialog and an empty
 * grid, and the negative button returns to the app list. Confirming opens the app's system details
 * page instead. When the user comes back with the permission granted, the vault is expected to
 * hide the dialog and load its photo. reopen reaches the vault again from MainActivitys and count
 * reads its grid size.
 */
package com.WeldeTec.WhatsAppLock.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.MainActivitys;
import com.WeldeTec.WhatsAppLock.fragments.PhotoFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class VaultPermissionTest extends VaultTestBase {

    @Test
    public void withoutWritePermissionTheVaultWarnsThenRechecksAfterSettings() throws Exception {
        hide(images("Camera", 1));
        // The permission is denied only after the photo has been hidden.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoFragment vault = openVault();
        MainActivitys main = (MainActivitys) vault.getActivity();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.noPhotoWrite),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Without the permission the grid shows none of the hidden photos.
        assertEquals(0, count(vault));
        // The negative button leaves the vault: the app list fragment is visible and there is no
        // current fragment.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(main.getAppListFragment().isVisible()); // back to the app list
        assertNull(main.getCurrentFragment());

        // Settings: the app's details open; back with the permission, the vault shows its photo.
        vault = reopen(main);
        // Confirming the warning starts the system details page for this app, for a result.
        confirm();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A result code of 0 is enough, because the test expects the vault to check the permission
        // again on return.
        shadowOf(main).receiveResult(settings, 0, null);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, count(vault));
    }

    private static PhotoFragment reopen(MainActivitys main) {
        // The photoVault button opens the vault again, and the warning is expected again because
        // the permission is still denied.
        main.findViewById(R.id.photoVault).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return (PhotoFragment) main.getCurrentFragment();
    }

    private static int count(PhotoFragment vault) {
        return ((RecyclerView) vault.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }
}
