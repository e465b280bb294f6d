/*
 * Tests the full-screen viewer PhotoGallay opened from the vault grid. Each restore or delete
 * removes exactly one vault file and one pager page, and the viewer finishes once the last photo
 * is gone. act finds which vault file went away by comparing vaultSet before and after. origin
 * maps that file back to its original path so the restored bytes can be checked.
 */
package com.WeldeTec.WhatsAppLock.vault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.PhotoGallay;
import com.WeldeTec.WhatsAppLock.fragments.PhotoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class VaultGalleryTest extends VaultTestBase {

    @Test
    public void viewerRestoresAndDeletesOneAtATimeAndClosesAfterTheLast() throws Exception {
        Map<String, byte[]> originals = hide(images("Camera", 3));
        PhotoFragment vault = openVault();
        RecyclerView grid = vault.getView().findViewById(R.id.recyclerView);
        // Tapping a grid cell starts PhotoGallay for a result; that intent is used to build the
        // viewer and later to deliver its result back.
        grid.getChildAt(0).performClick();
        Intent request = shadowOf(vault.getActivity()).getNextStartedActivityForResult().intent;
        PhotoGallay gallery = Robolectric.buildActivity(PhotoGallay.class, request).setup().get();
        ViewPager pager = gallery.findViewById(R.id.gallay_viewPager);

        // R.id.uninsect is the restore button, and the restored file must match its original
        // bytes.
        File restored = act(gallery, R.id.uninsect);
        assertArrayEquals(originals.get(origin(restored)), Files.readAllBytes(new File(origin(restored)).toPath()));
        assertEquals(2, pager.getAdapter().getCount());

        File deleted = act(gallery, R.id.delete);
        // A deleted photo is not written back to its original path.
        assertFalse(new File(origin(deleted)).exists());
        assertEquals(1, pager.getAdapter().getCount());
        // One photo is left, so the viewer stays open.
        assertFalse(gallery.isFinishing());

        File last = act(gallery, R.id.uninsect);
        assertArrayEquals(originals.get(origin(last)), Files.readAllBytes(new File(origin(last)).toPath()));
        assertTrue(gallery.isFinishing());
        assertEquals(0, vault().length);

        // Once the viewer's result reaches the vault screen, its grid is expected to be empty and
        // the empty view shown.
        shadowOf(vault.getActivity()).receiveResult(request, shadowOf(gallery).getResultCode(), null);
        idle();
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, vault.getView().findViewById(R.id.photo_empty_view).getVisibility());
    }

    @Test
    public void failedRestoreLeavesThePhotoInTheVaultAndTheViewerOpen() throws Exception {
        File image = images("Camera", 1).get(0);
        hide(Collections.singletonList(image));
        // With the source folder gone, restoring fails; the viewer, built without an intent, must
        // stay open and keep the file in the vault.
        assertTrue(image.getParentFile().delete()); // the folder it came from is gone
        PhotoGallay gallery = Robolectric.buildActivity(PhotoGallay.class).setup().get();
        gallery.findViewById(R.id.uninsect).performClick();
        confirm();
        assertFalse(gallery.isFinishing());
        assertEquals(1, vault().length);
    }

    /** Clicks a viewer button and confirms; returns the one vault file that went away. */
    private static File act(PhotoGallay gallery, int button) {
        // Snapshot of the vault files before the click; removeAll then leaves only the ones that
        // disappeared.
        Set<File> gone = vaultSet();
        gallery.findViewById(button).performClick();
        confirm();
        gone.removeAll(vaultSet());
        // Each action must remove exactly one file.
        assertEquals(1, gone.size());
        return gone.iterator().next();
    }
}
