/*
 * Checks how applying a theme from the preview screen flows back into the theme grid and into both
 * unlock screens. A grid tile click yields an intent that is replayed into GallayActivity. The
 * preview's result code is fed back to main so the grid can refresh its applied mark. The stored
 * theme is read through PrefUtils.getThemeNumber, which holds either a picture path or a drawable
 * id as a string.
 */
package com.WeldeTec.WhatsAppLock.themes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.GallayActivity;
import com.WeldeTec.WhatsAppLock.activities.Number_Activity;
import com.WeldeTec.WhatsAppLock.activities.PatternUnlockActivity;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ThemeApplyTest extends ThemeTestBase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void applyingAPreviewedThemeMovesTheMarkAndBecomesTheUnlockBackground() throws Exception {
        // An opaque ARGB colour written into the picture. NATIVE graphics mode makes Robolectric
        // decode and draw real pixels, so the drawn colour can be compared.
        int colour = 0xff2e7d32;
        String a = themePicture("a.jpg", colour);
        RecyclerView grid = openGrid();
        // Tile 0 is the built-in theme and tile 1 the picture. Clicking tile 1 opens
        // GallayActivity paged to the same index.
        image(grid, 1).performClick();
        Intent open = next();
        assertEquals(GallayActivity.class.getName(), open.getComponent().getClassName());
        GallayActivity preview = Robolectric.buildActivity(GallayActivity.class, open).setup().get();
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.gallay_viewPager)).getCurrentItem());
        CheckBox apply = preview.findViewById(R.id.apply_box);
        // The box starts unchecked because this picture is not the applied theme.
        assertFalse(apply.isChecked());

        // Checking the box stores the path and finishes with result code 20. Replaying that code
        // to main moves the applied mark from tile 0 to tile 1.
        apply.performClick();
        assertEquals(a, PrefUtils.getThemeNumber(preview));
        assertTrue(preview.isFinishing());
        assertEquals(20, shadowOf(preview).getResultCode());
        shadowOf(main).receiveResult(open, 20, null);
        idle();
        assertEquals(View.GONE, mark(grid, 0));
        assertEquals(View.VISIBLE, mark(grid, 1));

        // Both unlock screens must load the applied jpg path through Glide and draw its colour.
        Number_Activity number = Robolectric.buildActivity(Number_Activity.class).setup().get();
        idle();
        assertEquals(a, glideModel(number.findViewById(R.id.number_theme)));
        assertEquals(colour, drawnColour(number.findViewById(R.id.number_theme)));
        PatternUnlockActivity pattern = Robolectric.buildActivity(PatternUnlockActivity.class).setup().get();
        idle();
        assertEquals(a, glideModel(pattern.findViewById(R.id.theme_Img)));
        assertEquals(colour, drawnColour(pattern.findViewById(R.id.theme_Img)));
    }

    @Test
    public void previewOfTheAppliedThemeCannotBeUncheckedAndLeavingStoresNothing() throws Exception {
        // With no theme stored, tile 0 is the applied built-in theme, so its preview box starts
        // checked and cannot be clicked.
        String a = themeFile("a.jpg");
        RecyclerView grid = openGrid();
        image(grid, 0).performClick();
        Intent open = next();
        GallayActivity preview = Robolectric.buildActivity(GallayActivity.class, open).setup().get();
        CheckBox apply = preview.findViewById(R.id.apply_box);
        assertTrue(apply.isChecked());
        assertFalse(apply.isClickable());

        ((ViewPager) preview.findViewById(R.id.gallay_viewPager)).setCurrentItem(1);
        // Paging to another picture makes the box clickable again. Leaving by the back button
        // cancels and keeps the built-in theme stored.
        assertFalse(apply.isChecked());
        assertTrue(apply.isClickable());
        preview.findViewById(R.id.back_img).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
        assertEquals(String.valueOf(R.drawable.mode0), PrefUtils.getThemeNumber(preview));
    }

    /**
     * With the default built-in theme, neither unlock screen hands a model to Glide, and the PIN
     * pad keeps its pin_bg background colour.
     */
    @Test
    public void unlockScreensKeepTheirColoursUnlessTheThemeIsAJpg() throws Exception {
        Number_Activity number = Robolectric.buildActivity(Number_Activity.class).setup().get();
        idle();
        assertNull(glideModel(number.findViewById(R.id.number_theme)));
        assertEquals(number.getResources().getColor(R.color.pin_bg),
                ((ColorDrawable) number.findViewById(R.id.numboard_numslayout).getBackground()).getColor());
        PatternUnlockActivity pattern = Robolectric.buildActivity(PatternUnlockActivity.class).setup().get();
        idle();
        assertNull(glideModel(pattern.findViewById(R.id.theme_Img)));
    }
}
