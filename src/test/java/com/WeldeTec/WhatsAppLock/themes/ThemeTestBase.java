/*
 * Gives theme tests a shared Robolectric base. Before each test it snapshots the theme folders
 * under /sdcard and the files directly inside the two theme folders, and it grants storage and
 * camera permissions. After each test it deletes every listed entry that is missing from that
 * snapshot. In between, helpers write theme files or one-colour PNG pictures, open the theme grid
 * from the main activity and read its tiles. Other helpers inspect the latest dialog, the next
 * started activity and the model Glide was given. MediaProvider answers every call with one fixed
 * image content URI and does nothing else.
 */
package com.WeldeTec.WhatsAppLock.themes;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.MainActivitys;
import com.WeldeTec.WhatsAppLock.fragments.ThemeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Opens the drawer's themes entry on a phone; removes what the tests leave in the /sdcard theme folders. */
@RunWith(RobolectricTestRunner.class)
public abstract class ThemeTestBase {
    MainActivitys main;
    /**
     * Paths present before the test. File equality compares paths, so an entry at the same path is
     * kept even if the test rewrote it.
     */
    private final List<File> before = new ArrayList<>();

    @Before
    public void setUpDevice() {
        // Taken before anything else, so anything the test creates is absent from the snapshot.
        before.addAll(themeFiles());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void removeCreatedFiles() {
        List<File> now = themeFiles();
        // themeFiles lists folders before their contents, so the reversed list deletes files
        // before the folders that hold them; File.delete fails on a folder that is not empty.
        Collections.reverse(now);
        for (File f : now) {
            if (!before.contains(f)) f.delete();
        }
    }

    private static List<File> themeFiles() {
        List<File> out = new ArrayList<>();
        // The folders themselves count as entries, but only when they exist.
        for (String d : new String[]{"/sdcard", "/sdcard/xtension", ThemeFragment.FILE_NAME, ThemeFragment.FILE_NAME_BIG}) {
            File dir = new File(d);
            if (dir.exists()) out.add(dir);
        }
        for (String d : new String[]{ThemeFragment.FILE_NAME, ThemeFragment.FILE_NAME_BIG}) {
            // listFiles returns null when the folder is missing, so that folder adds nothing.
            File[] files = new File(d).listFiles();
            if (files != null) Collections.addAll(out, files);
        }
        return out;
    }

    static String themeFile(String name) throws Exception {
        File f = new File(ThemeFragment.FILE_NAME, name);
        // Creates any missing parent folders. createNewFile leaves an existing file as it is, so a
        // repeated name reuses the same file.
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f.getAbsolutePath();
    }

    /** A real one-colour picture in the theme folder, as the camera or gallery leaves one. */
    static String themePicture(String name, int colour) throws Exception {
        String path = themeFile(name);
        // 16 by 16 pixels, all set to the colour, then written over the empty file as a PNG.
        Bitmap picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(path)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }

    /** Waits (at most 5 s) for Glide to decode into view, lets its fade end, then the colour drawn at its centre. */
    static int drawnColour(ImageView view) throws Exception {
        // At most 250 rounds of 20 ms, about 5 s, each running what the main looper has queued;
        // the loop ends early once a drawable is set. If none arrives, the method still goes on
        // and samples whatever is drawn.
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // Moves the paused main looper's clock 1 s ahead so queued animation steps run to their
        // end.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The view must already be laid out, because createBitmap rejects a zero width or height.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // For a 200 by 100 view this samples pixel (100, 50).
        return shot.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    RecyclerView openGrid() {
        // This also sets main, which next() reads, so openGrid must run before next().
        main = Robolectric.buildActivity(MainActivitys.class).setup().get();
        main.findViewById(R.id.theme).performClick();
        idle();
        return main.findViewById(R.id.theme_recucle);
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    static View tile(RecyclerView grid, int position) {
        // Only positions that currently have a view holder work; for any other position the holder
        // is null and this throws a NullPointerException.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static ImageView image(RecyclerView grid, int position) {
        return tile(grid, position).findViewById(R.id.theme_item_img);
    }

    static int mark(RecyclerView grid, int position) {
        return tile(grid, position).findViewById(R.id.theme_apply).getVisibility();
    }

    Intent next() {
        // Robolectric removes the intent it returns, so each call yields the next started
        // activity, or null once none is left.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The add tile's chooser: child 0 gallery, child 2 camera. */
    static ViewGroup chooser() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Inside the dialog's custom-view frame, the first child is the chooser layout whose
        // children the callers index.
        return (ViewGroup) ((ViewGroup) d.findViewById(R.id.custom)).getChildAt(0);
    }

    /** What Glide was asked to load into the view (Glide 3 keeps its request in the view's tag). */
    static Object glideModel(View view) throws Exception {
        // No tag means no load was requested. Otherwise the model field is read from the request's
        // own class, since getDeclaredField does not search superclasses.
        Object request = view.getTag();
        if (request == null) return null;
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    /** The device's media provider: a file handed to the camera is scanned to a content URI. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores method, arg and extras.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
