/*
 * Routes the launcher entry to an unlock screen. On the first start, or when the stored mode is
 * number or 0, it opens Number_Activity; pattern mode opens PatternUnlockActivity. It passes this
 * app's own package name as PackName, then finishes itself.
 */
package com.WeldeTec.WhatsAppLock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.WeldeTec.WhatsAppLock.activities.Number_Activity;
import com.WeldeTec.WhatsAppLock.activities.PatternUnlockActivity;

public class LaunchActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = null;
		final SharedPreferences spForFirstOpen = this.getSharedPreferences(AppLockApplication.APP_PREFERENCES, Context.MODE_PRIVATE);
		// A missing key counts as a first start, so a fresh install always goes to
		// Number_Activity.
		final boolean isFirst = spForFirstOpen.getBoolean(AppLockApplication.SP_IS_FIRST_START, true);
		if (isFirst) {
			intent = new Intent(LaunchActivity.this, Number_Activity.class);
		} else {
			int mode = spForFirstOpen.getInt(AppLockApplication.SP_UNLOCK_MODE, AppLockApplication.UNLOCK_MODE_NUMBER);
			switch (mode) {
				case 0:
					intent = new Intent(LaunchActivity.this, Number_Activity.class);
					break;
				case AppLockApplication.UNLOCK_MODE_NUMBER:
					intent = new Intent(LaunchActivity.this, Number_Activity.class);
					break;
				case AppLockApplication.UNLOCK_MODE_PATTERN:
					intent = new Intent(LaunchActivity.this, PatternUnlockActivity.class);
					break;
			}
		}
		// Any other stored mode leaves intent null, and the activity then neither starts anything
		// nor finishes.
		if (intent != null) {
			intent.putExtra("PackName", getPackageName());
			startActivity(intent);
			finish();
		}
	}
}
