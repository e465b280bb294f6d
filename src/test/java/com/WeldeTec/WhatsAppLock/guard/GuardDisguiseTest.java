/*
 * Tests the two disguise screens opened for WhatsApp with a MODE extra. The force-close screen
 * must name the app and the fingerprint screen must show its image. On both, a single tap starts
 * nothing, while a double tap on the target opens the unlock screen that MODE names (number or
 * pattern) for the same package and finishes the disguise. Back must start a home intent and
 * finish.
 */
package com.WeldeTec.WhatsAppLock.guard;

import static com.WeldeTec.WhatsAppLock.guard.GuardTestSupport.app;
import static com.WeldeTec.WhatsAppLock.guard.GuardTestSupport.pressBack;
import static com.WeldeTec.WhatsAppLock.guard.GuardTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.FingerPrint_main;
import com.WeldeTec.WhatsAppLock.activities.FocusClose_main;
import com.WeldeTec.WhatsAppLock.activities.Number_Activity;
import com.WeldeTec.WhatsAppLock.activities.PatternUnlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuardDisguiseTest {
    private static final String WA = "com.whatsapp";

    /**
     * Installs WhatsApp before each screen, since the force-close text is expected to carry its
     * label, then builds the screen with MODE and PackName extras.
     */
    private static <T extends Activity> T open(Class<T> type, String mode) {
        GuardTestSupport.install(WA, "WhatsApp");
        Intent intent = new Intent(app(), type).putExtra("MODE", mode).putExtra("PackName", WA);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** One tap does nothing; a double tap opens the real unlock screen for the same app. */
    private static void assertDoubleTapOpens(Activity disguise, View target, Class<?> unlock) {
        tap(disguise, target, 1);
        // getNextStartedActivity removes what it returns, so this null proves the single tap
        // started nothing and leaves the queue empty for the double tap.
        assertNull(shadowOf(disguise).getNextStartedActivity());
        tap(disguise, target, 2);
        Intent next = shadowOf(disguise).getNextStartedActivity();
        assertEquals(unlock.getName(), next.getComponent().getClassName());
        assertEquals(WA, next.getStringExtra("PackName"));
        assertTrue(disguise.isFinishing());
    }

    private static void assertBackGoesHome(Activity disguise) {
        pressBack(disguise);
        Intent home = shadowOf(disguise).getNextStartedActivity();
        // Only the HOME category is checked, not the action or flags of that intent.
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(disguise.isFinishing());
    }

    @Test
    public void forceCloseDisguiseNamesTheApp() {
        FocusClose_main disguise = open(FocusClose_main.class, "number");
        assertEquals("Unfortunately, WhatsApp has stopped.",
                ((TextView) disguise.findViewById(R.id.Sorry_tv)).getText().toString());
        assertDoubleTapOpens(disguise, disguise.findViewById(R.id.focuseClose_main_good), Number_Activity.class);
        // A fresh disguise is opened for the back check, since the first one is already finishing.
        assertBackGoesHome(open(FocusClose_main.class, "number"));
    }

    @Test
    public void fingerprintDisguiseShowsTheFingerprint() {
        // MODE is pattern here, so the double tap must reach PatternUnlockActivity rather than the
        // number screen.
        FingerPrint_main disguise = open(FingerPrint_main.class, "pattern");
        ImageView image = disguise.findViewById(R.id.fingerPrint_image);
        assertTrue(image.isShown());
        assertNotNull(image.getDrawable());
        assertDoubleTapOpens(disguise, disguise.findViewById(R.id.fingerPrint_image_ll), PatternUnlockActivity.class);
        assertBackGoesHome(open(FingerPrint_main.class, "pattern"));
    }
}
