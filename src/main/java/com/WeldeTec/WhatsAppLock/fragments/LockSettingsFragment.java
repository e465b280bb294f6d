/*
 * Settings screen for choosing how the lock is opened, either a number password or a drawn
 * pattern, and for saving that password, its hint and whether the pattern is drawn visibly. Every
 * choice is written at once to the preferences file opened in onCreate. onCreate must run before
 * onCreateView, because the view setup reads mPreferences. The fragment also binds to
 * LockGuardService, and while that binding is up each unlock-mode change is pushed through
 * NotifyAidlService. Picking the pattern mode with no stored pattern launches PatternActivity;
 * onActivityResult then either commits pattern mode or moves the selection back to number.
 */
package com.WeldeTec.WhatsAppLock.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.PatternActivity;
import com.WeldeTec.WhatsAppLock.services.LockGuardService;
import com.WeldeTec.WhatsAppLock.services.NotifyAidlService;
import com.WeldeTec.WhatsAppLock.utils.MD5Encoder;

public class LockSettingsFragment extends BaseFragment {

	/**
	 * Request code that onActivityResult matches to recognise the return from the PatternActivity
	 * launched by the radio-group listener.
	 */
	private static final int PATTERN_REQUEST = 1;
	private RadioGroup mUnlockRadioGroup;
	private RadioButton mNumberRadioButton;
	private RadioButton mPatternRadioButton;
	private EditText mPasswordEditText;
	private EditText mSecondPasswordEditText;
	private EditText mPasswordHintEditText;
	private Button mSaveButton;
	private Button mSetPatternButton;
	private SharedPreferences mPreferences;
	private CheckBox mPatternVisibleCheckBox;
	private RelativeLayout mPatternVisibleLayout;
	/**
	 * Null until onServiceConnected runs and again after a disconnect; every call site checks for
	 * null, so a mode change made before the bind completes reaches only the preferences.
	 */
	private NotifyAidlService mNotifyService = null;
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mNotifyService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mNotifyService = NotifyAidlService.Stub.asInterface(service);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opened here rather than in onCreateView because the view setup and every listener below
		// read or write this file.
		mPreferences = getActivity().getSharedPreferences("IMLocker_preferences", Context.MODE_MULTI_PROCESS);
		Intent serviceIntent = new Intent(getActivity(), LockGuardService.class);
		// BIND_AUTO_CREATE starts LockGuardService if it is not running; the matching
		// unbindService call is in onDestroy.
		getActivity().bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PATTERN_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
				//绘图解锁后监听下锁的模式以实时更新
				mPatternRadioButton.setChecked(true);
				mPreferences.edit().putInt("UnLockMode", AppLockApplication.UNLOCK_MODE_PATTERN).commit();
				try {
					if (mNotifyService != null)
						mNotifyService.notifyLockModeChange(AppLockApplication.UNLOCK_MODE_PATTERN);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Cancelling the pattern screen moves the selection back to number, which fires
				// the radio-group listener, so number mode is saved and sent to the service.
				mNumberRadioButton.setChecked(true);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView contentView = (ScrollView) inflater.inflate(R.layout.lock_settings_frame,null);
		mUnlockRadioGroup = (RadioGroup) contentView.findViewById(R.id.unlock_mode_radio_group);
		mNumberRadioButton = (RadioButton) contentView.findViewById(R.id.unlock_number);
		mPatternRadioButton = (RadioButton) contentView.findViewById(R.id.unlock_pattern);
		mPasswordEditText = (EditText) contentView.findViewById(R.id.secure_password_edit_text);
		mSecondPasswordEditText = (EditText) contentView.findViewById(R.id.secure_confirm_password_edit_text);
		mSaveButton = (Button) contentView.findViewById(R.id.secure_password_setting_save_button);
		mSetPatternButton = (Button) contentView.findViewById(R.id.set_pattern_button);
		mPatternVisibleLayout = (RelativeLayout) contentView.findViewById(R.id.pattern_visible_layout);
		mPatternVisibleCheckBox = (CheckBox) contentView.findViewById(R.id.pattern_visible_checkbox);
		mPasswordHintEditText = (EditText) contentView.findViewById(R.id.retrieve_password_hint_edit_text);
		// Falls back to number mode when no UnLockMode is stored. A stored value that matches
		// neither constant leaves both buttons unchecked.
		int originalUnlockMode = mPreferences.getInt("UnLockMode", AppLockApplication.UNLOCK_MODE_NUMBER);
		boolean isPatternVisible = mPreferences.getBoolean("IsPatternVisible", true);
		mPatternVisibleCheckBox.setChecked(isPatternVisible);
		// These setChecked calls run before the listener is attached below, so restoring the saved
		// mode does not rewrite the preference or notify the service.
		switch (originalUnlockMode) {
		case AppLockApplication.UNLOCK_MODE_NUMBER:
			mNumberRadioButton.setChecked(true);
			break;
		case AppLockApplication.UNLOCK_MODE_PATTERN:
			mPatternRadioButton.setChecked(true);
			break;
		}
		mUnlockRadioGroup.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Starts as number mode, so when the pattern branch launches PatternActivity
				// instead of saving, the notification below still sends number mode until
				// onActivityResult reports success.
				int unlockMode = AppLockApplication.UNLOCK_MODE_NUMBER;
				if (checkedId == mNumberRadioButton.getId()) {
					unlockMode = AppLockApplication.UNLOCK_MODE_NUMBER;
					mPreferences.edit().putInt("UnLockMode", unlockMode).commit();
				}
				if (checkedId == mPatternRadioButton.getId()) {
					// An empty string means no pattern has been stored yet.
					String patternString = mPreferences.getString("UnlockPattern", "");
					if (!"".equals(patternString)) {
						unlockMode = AppLockApplication.UNLOCK_MODE_PATTERN;
						mPreferences.edit().putInt("UnLockMode", unlockMode).commit();
					} else {
						AppLockApplication.mIsStartActivity =true;
						startActivityForResult(new Intent(getActivity(), PatternActivity.class), PATTERN_REQUEST);
					}
				}
				try {
					if (mNotifyService != null)
						mNotifyService.notifyLockModeChange(unlockMode);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		mSaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The empty check runs first, then both fields must match exactly; for example,
				// "1234" against "1234 " is rejected with the mismatch message.
				if (mPasswordEditText.getText().toString().equals("")) {
					Toast.makeText(getActivity(), R.string.error_password_empty, Toast.LENGTH_SHORT).show();
					return;
				}

				if (!mPasswordEditText.getText().toString().equals(mSecondPasswordEditText.getText().toString())) {
					Toast.makeText(getActivity(), R.string.error_unmatched_confirm_password, Toast.LENGTH_SHORT).show();
					return;
				}
				// The password is stored as the output of MD5Encoder.encode, not as typed. The
				// hint is stored as typed, and an empty hint is allowed.
				mPreferences.edit().putString("Password", MD5Encoder.encode(mPasswordEditText.getText().toString()))
						.commit();
				mPreferences.edit().putString("PasswordHint", mPasswordHintEditText.getText().toString()).commit();
				Toast.makeText(getActivity(), R.string.save_password_success, Toast.LENGTH_SHORT).show();
			}
		});

		mSetPatternButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppLockApplication.mIsStartActivity =true;
				startActivity(new Intent(getActivity(), PatternActivity.class));
			}
		});

		mPatternVisibleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole row toggles the option. The new value is committed before the checkbox
				// is updated, so the box and the stored value agree.
				boolean isChecked = !mPatternVisibleCheckBox.isChecked();
				mPreferences.edit().putBoolean("IsPatternVisible", isChecked).commit();
				mPatternVisibleCheckBox.setChecked(isChecked);
			}
		});
		return contentView;
	}

	@Override
	public void onDestroy() {
		getActivity().unbindService(mConnection);
		super.onDestroy();
	}
}
