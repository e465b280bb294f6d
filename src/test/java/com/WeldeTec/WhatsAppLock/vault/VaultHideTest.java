/*
 * Tests hiding photos from the picture chooser ChoicePictureAvtivity into the vault shown by
 * PhotoFragment. A single tap hides one image at once. A long press starts an action mode whose
 * add-all and add items hide the selection behind a progress dialog. A missing vault folder must
 * leave the images and the chooser untouched. openChooser starts the chooser from the vault's
 * floating button and builds it from the started intent, and returnTo feeds the chooser's result
 * code back so the grid reloads.
 */
package com.WeldeTec.WhatsAppLock.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.Security.Base64Utils;
import com.WeldeTec.WhatsAppLock.Security.Const;
import com.WeldeTec.WhatsAppLock.activities.ChoicePictureAvtivity;
import com.WeldeTec.WhatsAppLock.fragments.PhotoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class VaultHideTest extends VaultTestBase {

    @Test
    public void hidesTappedThenSelectedImagesFromTheChooser() throws Exception {
        List<File> images = images("Camera", 3);
        PhotoFragment vault = openVault();
        View root = vault.getView();
        RecyclerView grid = root.findViewById(R.id.recyclerView);
        // The vault starts empty, showing its empty view and no grid items.
        assertEquals(View.VISIBLE, root.findViewById(R.id.photo_empty_view).getVisibility());
        assertEquals(0, grid.getAdapter().getItemCount());

        // A tap hides one image at once.
        ChoicePictureAvtivity chooser = openChooser(vault);
        // A spinner entry is the folder name followed by its image count in parentheses: three
        // images in Camera give Camera(3).
        assertEquals("Camera(3)", ((AppCompatSpinner) chooser.findViewById(R.id.picture_name)).getSelectedItem());
        ((RecyclerView) chooser.findViewById(R.id.picture_recycle)).getChildAt(0).performClick();
        idle();
        // The tap hides the image and closes the chooser with no confirmation step.
        assertTrue(chooser.isFinishing());
        assertFalse(images.get(0).exists());
        String path = images.get(0).getAbsolutePath();
        // The vault file name is the Base64Utils encoding of the original absolute path.
        assertEquals(Base64Utils.androidEncode(path.getBytes()), vault()[0].getName());
        // The removed image's path is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        returnTo(vault, chooser);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, root.findViewById(R.id.photo_empty_view).getVisibility());

        // Long press, select all, add: the rest are hidden with the progress dialog.
        chooser = openChooser(vault);
        // One image is already hidden, so Camera now lists two.
        assertEquals("Camera(2)", ((AppCompatSpinner) chooser.findViewById(R.id.picture_name)).getSelectedItem());
        ((RecyclerView) chooser.findViewById(R.id.picture_recycle)).getChildAt(1).performLongClick();
        ActionMode mode = field(chooser, "actionMode");
        // Select all followed by add hides both remaining images.
        mode.getMenu().performIdentifierAction(R.id.photo_action_addall, 0);
        mode.getMenu().performIdentifierAction(R.id.photo_action_add, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress title shows done over total, and with two images it reads 2/2.
        assertEquals("2/2", ((TextView) progress.findViewById(R.id.photo_progress_title)).getText().toString());
        // Running the queued work lets the hiding finish and dismiss the dialog.
        idle();
        assertFalse(progress.isShowing());
        assertTrue(chooser.isFinishing());
        returnTo(vault, chooser);
        assertEquals(3, vault().length);
        for (File image : images) {
            assertFalse(image.exists());
        }
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void failedHideKeepsTheImagesAndTheChooserOpen() throws Exception {
        List<File> images = images("Camera", 2);
        ChoicePictureAvtivity chooser = Robolectric.buildActivity(ChoicePictureAvtivity.class).setup().get();
        idle();
        // Deleting the empty vault folder after the chooser is built makes the hide fail.
        assertTrue(new File(Const.HIDDEN_ENCRYPT_PATH).delete()); // the vault folder went away meanwhile
        ((RecyclerView) chooser.findViewById(R.id.picture_recycle)).getChildAt(0).performLongClick();
        ActionMode mode = field(chooser, "actionMode");
        mode.getMenu().performIdentifierAction(R.id.photo_action_addall, 0);
        mode.getMenu().performIdentifierAction(R.id.photo_action_add, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        idle();
        assertFalse(progress.isShowing());
        // On failure the chooser stays open and both images remain where they were.
        assertFalse(chooser.isFinishing());
        assertTrue(images.get(0).exists() && images.get(1).exists());
        assertEquals(0, vault().length);
    }

    @Test
    public void spinnerShowsEachFolderAndTapHidesFromTheChosenOne() throws Exception {
        images("Camera", 2);
        images("Screenshots", 1);
        ChoicePictureAvtivity chooser = Robolectric.buildActivity(ChoicePictureAvtivity.class).setup().get();
        AppCompatSpinner spinner = chooser.findViewById(R.id.picture_name);
        // Compared as a set because the test does not fix the order of folders in the spinner.
        assertEquals(new HashSet<>(Arrays.asList("Camera(2)", "Screenshots(1)")),
                new HashSet<>(Arrays.asList(spinner.getItemAtPosition(0), spinner.getItemAtPosition(1))));
        spinner.setSelection(1);
        idle();
        String title = (String) spinner.getItemAtPosition(1);
        // The folder name is the title up to the parenthesis: Screenshots(1) gives Screenshots.
        String folder = title.substring(0, title.indexOf('('));
        RecyclerView pictures = chooser.findViewById(R.id.picture_recycle);
        // Selecting an entry loads that folder's images, so the count in the title matches the
        // adapter.
        assertEquals(title, folder + "(" + pictures.getAdapter().getItemCount() + ")");
        pictures.getChildAt(0).performClick();
        idle();
        assertEquals(1, vault().length);
        // The hidden file must have come from the chosen folder.
        assertEquals(folder, new File(origin(vault()[0])).getParentFile().getName());
    }

    private static ChoicePictureAvtivity openChooser(PhotoFragment vault) {
        vault.getActivity().findViewById(R.id.fab).performClick();
        // peek leaves the intent in the queue, so returnTo can take it later with getNext.
        Intent intent = shadowOf(vault.getActivity()).peekNextStartedActivityForResult().intent;
        assertEquals(ChoicePictureAvtivity.class.getName(), intent.getComponent().getClassName());
        ChoicePictureAvtivity chooser = Robolectric.buildActivity(ChoicePictureAvtivity.class, intent).setup().get();
        idle();
        return chooser;
    }

    private static void returnTo(PhotoFragment vault, ChoicePictureAvtivity chooser) {
        Intent request = shadowOf(vault.getActivity()).getNextStartedActivityForResult().intent;
        // Delivers the chooser's result code to the vault screen for the same request intent.
        shadowOf(vault.getActivity()).receiveResult(request, shadowOf(chooser).getResultCode(), null);
        idle();
    }
}
