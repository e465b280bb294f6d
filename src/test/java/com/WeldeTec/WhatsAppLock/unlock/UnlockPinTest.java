/*
 * Checks the PIN unlock screen in three setups. With four digit marks, each of five wrong PINs
 * shakes and clears the mark row, the fifth opens the overflow menu, and the delete key removes
 * the last digit. With no marks, digits go into a text field capped at 16 characters, and a long
 * press on delete clears it. With a shuffled keypad, each key shows the picture of its own digit.
 * In every case a correct PIN starts a main screen.
 */
package com.WeldeTec.WhatsAppLock.unlock;

import static com.WeldeTec.WhatsAppLock.unlock.UnlockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.MainActivity;
import com.WeldeTec.WhatsAppLock.activities.MainActivitys;
import com.WeldeTec.WhatsAppLock.activities.Number_Activity;
import com.WeldeTec.WhatsAppLock.utils.MD5Encoder;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UnlockPinTest {

    @Test
    @Config(qualifiers = "large")
    public void pinOpensMainScreenAndFifthErrorOpensMenu() {
        afterFirstRun("2580", PrefUtils.RECOVERY_QUESTION);
        Number_Activity a = launch(Number_Activity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.four_namber_Rl).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.password_edit).getVisibility());
        Toolbar bar = a.findViewById(R.id.toolbar_base);
        View shaken = a.findViewById(R.id.textViewGroup);
        for (int i = 1; i <= 5; i++) {
            assertFalse(bar.isOverflowMenuShowing());
            type(a, "2581");
            // The i-th wrong PIN has started i shake animations in total.
            assertEquals(i, shadowOf(shaken).getAnimations().size());
            assertFalse(a.findViewById(R.id.number_tv1).isPressed());
        }
        idle();
        assertTrue(bar.isOverflowMenuShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Three digits and then delete leave 2 and 5, so two marks are pressed.
        type(a, "259");
        a.findViewById(R.id.numboard_exit_button).performClick();
        assertTrue(a.findViewById(R.id.number_tv2).isPressed());
        assertFalse(a.findViewById(R.id.number_tv3).isPressed());
        // Digits 8 and 0 complete 2580.
        type(a, "80");
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutFourMarksKeypadTypesIntoPasswordField() {
        // Only the first-start flag and a PIN hash are set, and with this setup the screen shows
        // the text field instead of marks.
        prefs().edit().putBoolean("IsFirstStart", false).putString("Password", MD5Encoder.encode("1234")).commit();
        Number_Activity a = launch(Number_Activity.class);
        TextView field = a.findViewById(R.id.password_edit);
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.four_namber_Rl).getVisibility());
        // Of 17 typed digits only the first 16 are kept, so the final 3 is dropped.
        type(a, "98765432109876543");
        assertEquals("9876543210987654", field.getText().toString());
        View delete = a.findViewById(R.id.numboard_exit_button);
        delete.performClick();
        assertEquals("987654321098765", field.getText().toString());
        delete.performLongClick();
        assertEquals("", field.getText().toString());
        type(a, "123");
        // Three correct digits do not unlock; the fourth completes 1234.
        assertNull(shadowOf(a).getNextStartedActivity());
        type(a, "4");
        assertEquals(MainActivitys.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void randomKeypadShufflesDigitsAndEachTypesTheDigitItShows() {
        afterFirstRun("2580", PrefUtils.RECOVERY_QUESTION);
        PrefUtils.setRandomPlane(org.robolectric.RuntimeEnvironment.getApplication(), true);
        Number_Activity a = launch(Number_Activity.class);
        int[] images = {R.drawable.zoo, R.drawable.one, R.drawable.two, R.drawable.three, R.drawable.four,
                R.drawable.five, R.drawable.six, R.drawable.seven, R.drawable.eigth, R.drawable.nine};
        boolean moved = false;
        for (int i = 0; i < KEYS.length; i++) {
            ImageButton key = a.findViewById(KEYS[i]);
            // Each key's tag holds its digit, and moved records whether any key sits off its usual
            // place.
            int digit = Integer.parseInt(key.getTag().toString());
            moved |= digit != i;
            // The key's picture was made from the drawable for its own digit.
            assertEquals(images[digit],
                    shadowOf(((BitmapDrawable) key.getDrawable()).getBitmap()).getCreatedFromResId());
        }
        assertTrue(moved);
        // The right PIN still unlocks with the shuffled keypad.
        type(a, "2580");
        assertEquals(MainActivitys.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
