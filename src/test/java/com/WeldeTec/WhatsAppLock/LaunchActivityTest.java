/*
 * Robolectric check of a fresh install. LaunchActivity must start Number_Activity and finish. That
 * screen, built from the forwarded intent, must show the first-password hint and the visible
 * four-mark row with no mark pressed. It must also have a findable button for every digit from 0
 * to 9.
 */
package com.WeldeTec.WhatsAppLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.activities.Number_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void freshInstallOpensNumberActivityInFirstRunMode() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(Number_Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        ActivityController<Number_Activity> controller = Robolectric.buildActivity(Number_Activity.class, next).setup();
        Number_Activity number = controller.get();
        TextView hint = number.findViewById(R.id.hint_text_view);
        assertEquals(number.getString(R.string.first_enter_password), hint.getText().toString());
        assertEquals(View.VISIBLE, number.findViewById(R.id.four_namber_Rl).getVisibility());
        // No mark is pressed yet, since no digit has been entered on the new screen.
        int[] marks = {R.id.number_tv1, R.id.number_tv2, R.id.number_tv3, R.id.number_tv4};
        for (int mark : marks) {
            assertFalse(number.findViewById(mark).isPressed());
        }
        for (int i = 0; i <= 9; i++) {
            // Ids are looked up by name, numboard_num0_button through numboard_num9_button; a name
            // with no resource resolves to 0, which matches no view and fails the null check.
            int id = number.getResources().getIdentifier("numboard_num" + i + "_button", "id", number.getPackageName());
            assertNotNull(number.findViewById(id));
        }
    }
}
