package com.WeldeTec.WhatsAppLock.vault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.Security.EncryptStreamLoader;
import com.WeldeTec.WhatsAppLock.activities.PhotoGallay;
import com.WeldeTec.WhatsAppLock.fragments.PhotoFragment;
import com.bumptech.glide.Priority;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.Map;

public class VaultViewTest extends VaultTestBase {

    @Test
    public void tappedPhotoOpensDecryptedInTheViewerAndTapTogglesBars() throws Exception {
        Map<String, byte[]> originals = hide(images("Camera", 2));
        PhotoFragment vault = openVault();
        RecyclerView grid = vault.getView().findViewById(R.id.recyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.getChildAt(1).performClick();
        Intent intent = shadowOf(vault.getActivity()).getNextStartedActivityForResult().intent;
        PhotoGallay gallery = Robolectric.buildActivity(PhotoGallay.class, intent).setup().get();
        ViewPager pager = gallery.findViewById(R.id.gallay_viewPager);
        assertEquals(1, pager.getCurrentItem());
        File shown = vault()[1];
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        try (InputStream in = new EncryptStreamLoader().getResourceFetcher(shown, 0, 0).loadData(Priority.NORMAL)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                plain.write(buf, 0, n);
            }
        }
        assertArrayEquals(originals.get(origin(shown)), plain.toByteArray());

        // Glide decrypts (through the same loader) and decodes on its own threads; a tap needs the picture.
        for (int i = 0; i < 250 && !loaded(pager); i++) {
            Thread.sleep(20);
            idle();
        }
        View top = gallery.findViewById(R.id.title_top);
        View bottom = gallery.findViewById(R.id.title_buttom);
        tap(pager);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        tap(pager);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    private static boolean loaded(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((ImageView) pager.getChildAt(i)).getDrawable() == null) {
                return false;
            }
        }
        return pager.getChildCount() > 0;
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }
}
