/*
 * Tests multi-select in the vault grid. A long press starts the action mode, taps add to the
 * selection, and its actions restore or delete the selected photos after confirmation. The action
 * mode and the isMode flag are read from PhotoFragment's private fields. A vaultSet comparison
 * shows which vault files the restore removed.
 */
package com.WeldeTec.WhatsAppLock.vault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.fragments.PhotoFragment;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;

public class VaultSelectionTest extends VaultTestBase {

    @Test
    public void selectedPhotosAreRestoredThenAllDeleted() throws Exception {
        Map<String, byte[]> originals = hide(images("Camera", 4));
        PhotoFragment vault = openVault();
        RecyclerView grid = vault.getView().findViewById(R.id.recyclerView);
        // The edit item is visible while the vault holds photos.
        assertTrue(shadowOf(vault.getActivity()).getOptionsMenu().findItem(R.id.ab_edit).isVisible());

        // Long press selects the first, a tap adds the second; restore puts both back.
        Set<File> gone = vaultSet();
        // The long press selects the first photo and the following tap adds the second.
        grid.getChildAt(0).performLongClick();
        grid.getChildAt(1).performClick();
        ActionMode mode = field(vault, "mActionMode");
        mode.getMenu().performIdentifierAction(R.id.photo_hide, 0);
        confirm();
        gone.removeAll(vaultSet());
        // Exactly the two selected files leave the vault, and each original comes back with its
        // old bytes.
        assertEquals(2, gone.size());
        for (File hidden : gone) {
            assertArrayEquals(originals.get(origin(hidden)), Files.readAllBytes(new File(origin(hidden)).toPath()));
        }
        assertEquals(2, grid.getAdapter().getItemCount());
        // Selection mode has ended once the action is done.
        assertFalse((Boolean) field(vault, "isMode"));

        // The edit item, select all, delete.
        shadowOf(vault.getActivity()).clickMenuItem(R.id.ab_edit);
        mode = field(vault, "mActionMode");
        mode.getMenu().performIdentifierAction(R.id.photo_addall, 0);
        // photo_delted removes every selected file, leaving the vault empty and its empty view
        // shown.
        mode.getMenu().performIdentifierAction(R.id.photo_delted, 0);
        confirm();
        assertEquals(0, vault().length);
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, vault.getView().findViewById(R.id.photo_empty_view).getVisibility());
        assertFalse((Boolean) field(vault, "isMode"));
    }
}
