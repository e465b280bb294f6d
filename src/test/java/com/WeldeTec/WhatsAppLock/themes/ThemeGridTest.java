/*
 * Covers the theme grid: tile order and scrolling, adding tiles from the gallery or camera through
 * a crop step, ignoring cancelled or empty replies, and deleting custom themes. Activity requests
 * are read back from main with next() and answered with receiveResult. Each test walks the chain
 * pick or capture, then crop, then a grid reload.
 */
package com.WeldeTec.WhatsAppLock.themes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.fragments.ThemeFragment;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class ThemeGridTest extends ThemeTestBase {

    @Test
    public void gridShowsAppliedBuiltInThemeThenFilesByNameThenAddTile() throws Exception {
        // Files are created out of name order, yet the grid must list them a, b, then c.
        String c = themeFile("c.jpg");
        String a = themeFile("a.jpg");
        String b = themeFile("b.jpg");
        RecyclerView grid = openGrid();

        // Five items: the built-in theme, three files and the add tile.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals(R.drawable.mode0, glideModel(image(grid, 0)));
        assertEquals(View.VISIBLE, mark(grid, 0));
        assertEquals(a, glideModel(image(grid, 1)));
        assertEquals(b, glideModel(image(grid, 2)));
        // GONE is 8 and VISIBLE is 0, so the bitwise AND equals GONE only when both tiles hide the
        // mark.
        assertEquals(View.GONE, mark(grid, 1) & mark(grid, 2));
        View content = main.getCurrentFragment().getView();
        // Each of the two upward swipes is a DOWN at y=400, a MOVE every 20 px and an UP at y=0,
        // spread over 400 ms. This scrolls tiles 3 and 4 into view, and idleFor lets any fling
        // settle.
        for (int swipe = 0; swipe < 2; swipe++) {
            long t = SystemClock.uptimeMillis();
            for (int y = 400; y >= 0; y -= 20) {
                int action = y == 400 ? MotionEvent.ACTION_DOWN : y == 0 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                content.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, action, 100, y, 0));
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertEquals(c, glideModel(image(grid, 3)));
        // The add tile is identified by the drawable resource it was created from, not by a Glide
        // model.
        assertEquals(R.drawable.add, shadowOf(image(grid, 4).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, mark(grid, 3) & mark(grid, 4));
    }

    @Test
    public void galleryPickAndCameraShotGoToCropAndCroppedPictureBecomesATile() throws Exception {
        RecyclerView grid = openGrid();
        // An empty folder leaves only the built-in tile and the add tile, so tile 1 opens the
        // source chooser; child 0 is the gallery.
        image(grid, 1).performClick();
        chooser().getChildAt(0).performClick();
        Intent pick = next();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A picked image goes straight to the crop intent, whose output must sit in
        // ThemeFragment.FILE_NAME. The test creates that file itself because no cropper runs.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = next();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(new File(ThemeFragment.FILE_NAME), cropped.getParentFile());
        assertTrue(cropped.createNewFile());
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        idle();
        // The cropped file becomes tile 1, ahead of the add tile.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(cropped.getPath(), glideModel(image(grid, 1)));

        // The camera branch needs a media provider and mounted storage. Chooser child 2 is the
        // camera, and its RESULT_OK reply crops the photo saved as PHOTONAME in FILE_NAME_BIG.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        image(grid, 2).performClick();
        chooser().getChildAt(2).performClick();
        Intent camera = next();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        crop = next();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(new File(ThemeFragment.FILE_NAME_BIG, ThemeFragment.PHOTONAME)), crop.getData());
        new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).createNewFile();
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        idle();
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    @Test
    public void cancelledOrEmptyAnswersAddNoTile() throws Exception {
        RecyclerView grid = openGrid();
        image(grid, 1).performClick();
        chooser().getChildAt(0).performClick();
        // A cancelled gallery pick must not lead to a crop request.
        shadowOf(main).receiveResult(next(), Activity.RESULT_CANCELED, null);
        assertNull(next());

        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The camera is answered twice, first cancelled and then OK. Exactly one crop request must
        // follow, and cancelling it leaves the grid at two items.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            image(grid, 1).performClick();
            chooser().getChildAt(2).performClick();
            shadowOf(main).receiveResult(next(), result, null);
        }
        Intent crop = next();
        assertNull(next());
        shadowOf(main).receiveResult(crop, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void deleteModeRemovesOnlySelectedCustomThemesAndFallsBackToBuiltIn() throws Exception {
        String a = themeFile("a.jpg");
        String b = themeFile("b.jpg");
        // Stores a as the applied theme, so deleting it must fall back to the built-in theme.
        PrefUtils.setThemeNumber(RuntimeEnvironment.getApplication(), a);
        RecyclerView grid = openGrid();
        // A long press enters delete mode, where clicks change selection instead of opening a
        // preview or dialog. Tile 2 is clicked twice and ends unselected, leaving the mark on tile
        // 1 only, never on built-in tile 0 or add tile 3.
        image(grid, 1).performLongClick();
        idle();
        for (int i = 0; i < 4; i++) image(grid, i).performClick();
        image(grid, 2).performClick();
        idle();
        assertNull(next());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, tile(grid, 1).findViewById(R.id.mode_img).getVisibility());
        for (int i : new int[]{0, 2, 3}) assertEquals(View.GONE, tile(grid, i).findViewById(R.id.mode_img).getVisibility());

        // The delete button removes only a's file. It reloads the grid to built-in, b and add, and
        // resets the stored theme to the built-in drawable.
        main.findViewById(R.id.modeid).performClick();
        idle();
        assertFalse(new File(a).exists());
        assertTrue(new File(b).exists());
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(b, glideModel(image(grid, 1)));
        assertEquals(String.valueOf(R.drawable.mode0), PrefUtils.getThemeNumber(main));
        assertEquals(View.VISIBLE, mark(grid, 0));
    }
}
