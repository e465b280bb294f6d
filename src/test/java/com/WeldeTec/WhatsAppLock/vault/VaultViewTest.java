/*
 * Runs the path from hiding photos to viewing them on real pixels. Two solid-colour PNGs are
 * hidden, and the vault grid must draw both. Tapping the second one must open PhotoGallay at that
 * position. The vault file, read back through EncryptStreamLoader, must equal the original bytes.
 * Single taps on the pager must hide and then show the title bars. assertDraws polls until a
 * view's centre pixel turns COLOUR, because Glide decodes off the main thread. tap sends a down
 * and up pair, then advances the main looper clock.
 */
package com.WeldeTec.WhatsAppLock.vault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.Security.EncryptStreamLoader;
import com.WeldeTec.WhatsAppLock.activities.PhotoGallay;
import com.WeldeTec.WhatsAppLock.fragments.PhotoFragment;
import com.bumptech.glide.Priority;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Native graphics make drawing and getPixel produce real pixels, which assertDraws depends on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VaultViewTest extends VaultTestBase {
    /**
     * Every test picture is filled with this opaque colour, so a shown picture's centre pixel must
     * equal it exactly.
     */
    private static final int COLOUR = 0xff1565c0;

    @Test
    public void tappedPhotoOpensDecryptedInTheViewerAndTapTogglesBars() throws Exception {
        List<File> images = images("Camera", 2);
        for (File image : images) {
            // Replaces the random bytes from images() with a decodable 16x16 image; PNG is
            // lossless, so decoded pixels keep COLOUR.
            Bitmap picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            picture.eraseColor(COLOUR);
            try (FileOutputStream out = new FileOutputStream(image)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Map<String, byte[]> originals = hide(images);
        PhotoFragment vault = openVault();
        RecyclerView grid = vault.getView().findViewById(R.id.recyclerView);
        // One grid item for each of the two hidden images.
        assertEquals(2, grid.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            assertDraws(grid.getChildAt(i).findViewById(R.id.photo_item_img));
        }
        grid.getChildAt(1).performClick();
        // The fragment starts the viewer for a result; the captured intent is used to build
        // PhotoGallay directly.
        Intent intent = shadowOf(vault.getActivity()).getNextStartedActivityForResult().intent;
        PhotoGallay gallery = Robolectric.buildActivity(PhotoGallay.class, intent).setup().get();
        ViewPager pager = gallery.findViewById(R.id.gallay_viewPager);
        // The pager opens at the tapped position, 1.
        assertEquals(1, pager.getCurrentItem());
        // Takes the second vault file as the one at position 1.
        File shown = vault()[1];
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // loadData returns the decrypted stream; the width and height passed are 0.
        try (InputStream in = new EncryptStreamLoader().getResourceFetcher(shown, 0, 0).loadData(Priority.NORMAL)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                plain.write(buf, 0, n);
            }
        }
        // origin() turns the vault file's name back into the path key of the bytes saved before
        // hiding.
        assertArrayEquals(originals.get(origin(shown)), plain.toByteArray());

        // Glide decrypts (through the same loader) and decodes on its own threads; a tap needs the picture.
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager can hold more than one page view, so every child must finish drawing
            // first.
            assertDraws(pager.getChildAt(i));
        }
        View top = gallery.findViewById(R.id.title_top);
        View bottom = gallery.findViewById(R.id.title_buttom);
        // The first tap hides both bars, and the second brings them back.
        tap(pager);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        tap(pager);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    /** Lets Glide's threads and fade run until view draws the pictures' colour at its centre, 5 s at most. */
    private static void assertDraws(View view) throws InterruptedException {
        // The view must already have a non-zero size, or createBitmap throws.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The shot starts transparent, so the first check fails and at least one draw happens; at
        // most 250 rounds of 20 ms give the 5 s limit.
        for (int i = 0; i < 250 && shot.getPixel(view.getWidth() / 2, view.getHeight() / 2) != COLOUR; i++) {
            // The real sleep lets Glide's threads progress; idleFor then moves the main looper
            // clock on so posted results and the fade run.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            view.draw(new Canvas(shot));
        }
        // Reached on a match or after all 250 rounds; it fails only in the second case.
        assertEquals(COLOUR, shot.getPixel(view.getWidth() / 2, view.getHeight() / 2));
    }

    private static void tap(View view) {
        // Under Robolectric's paused looper, uptimeMillis is the looper's fake clock.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A full second on the looper clock lets any delayed callback the tap scheduled run before
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }
}
