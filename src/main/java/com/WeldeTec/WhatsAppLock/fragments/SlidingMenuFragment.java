/*
 * Inflates the sliding menu layout and looks up its buttons by id, keeping them in fields. No
 * click listeners are attached here.
 */
package com.WeldeTec.WhatsAppLock.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.WeldeTec.WhatsAppLock.R;

public class SlidingMenuFragment extends BaseFragment {
	private Button mHomeButton, mSecurityButton, mUnlockModeButton,
			mSettingButton, mRatingButton, mShareButton, mAboutButton, mCheatButton;
	private Button mSupportButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, so its root is returned for the fragment system
		// to attach rather than being added here.
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.sliding_menu_layout, null);

		mHomeButton = (Button) layout.findViewById(R.id.menu_home_button);
		mSecurityButton = (Button) layout
				.findViewById(R.id.menu_security_button);
		mUnlockModeButton = (Button) layout
				.findViewById(R.id.menu_unlock_mode_button);
		mSettingButton = (Button) layout.findViewById(R.id.menu_setting_button);
		mRatingButton = (Button) layout.findViewById(R.id.menu_rating_button);
		mShareButton = (Button) layout.findViewById(R.id.menu_share_button);
		mAboutButton = (Button) layout.findViewById(R.id.menu_about_button);
		mCheatButton = (Button) layout.findViewById(R.id.menu_cheat__button);

		return layout;
	}

}
