/*
 * Shows a numeric lock screen that either sets up a first password or checks a typed password
 * against an MD5 hash stored in preferences; on success it opens the main activity or asks a bound
 * service to stop protecting the given package. onCreate binds LockGuardService and reads the
 * first-start flag and random-panel preference. initUI then picks one of two input modes. In the
 * four-slot mode ButtonClickListener fills the pressed TextViews through setCkeckNumber and checks
 * the entry in onnumberComplite. In the free-length mode EditButtonClickListener grows
 * mEditpasswordString up to 16 digits and checks it after each digit. Entry state lives in the
 * three StringBuffers, the pressed flags of number_tv1 to number_tv4 and the mIsFirstSignIn and
 * mIsConfirmPassword flags.
 */
package com.WeldeTec.WhatsAppLock.activities;

import java.util.List;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.AppInfoProvider;
import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.domain.AppInfo;
import com.WeldeTec.WhatsAppLock.fragments.SecurityFragment;
import com.WeldeTec.WhatsAppLock.services.LockGuardService;
import com.WeldeTec.WhatsAppLock.services.NotifyAidlService;
import com.WeldeTec.WhatsAppLock.services.homeReceiver;
import com.WeldeTec.WhatsAppLock.utils.CommonUtils;
import com.WeldeTec.WhatsAppLock.utils.MD5Encoder;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;
import com.adsmogo.adview.AdsMogoLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;

public class Number_Activity extends BaseUnLockActivity implements
		TextWatcher {

	/**
	 * Preferences file "IMLocker_preferences", which holds the "IsFirstStart" flag and the hashed
	 * password under "Password".
	 */
	private SharedPreferences mSharedPreferences;

	/**
	 * Ten digit keys indexed by position; each key's tag holds the digit it enters, which differs
	 * from its index when the random panel is on.
	 */
	private ImageButton[] mNumberButtons;
	private ButtonClickListener mButtonClickListener;
	private EditButtonClickListener mEditButtonClickListenet;
	/**
	 * Tag handed to SecurityFragment after a first password has been saved.
	 */
	public static final int Number_first_Tag = 100;
	public static final int OTHER_Tag = 200;
	public static final int Setting_Tag = 300;
	public static final int Setting_Tag_paws = 400;

	private ImageButton mExitButton;
	private TextView mHintTextView;
	private TextView mForgetPasswordTextView;

	/**
	 * Package being unlocked, from the "PackName" extra; a match with this app's own package sends
	 * a correct entry to the main activity instead of the service.
	 */
	private String mPackName;
	private ImageView mIconImageView;
	private TextView mEditText;
	/**
	 * Read from "IsFirstStart" (default true); while true, onnumberComplite runs the set-up flow
	 * instead of checking a stored password.
	 */
	private boolean mIsFirstSignIn;
	/**
	 * During set-up, false while the first entry is typed and true while the confirmation is
	 * typed.
	 */
	private boolean mIsConfirmPassword;
	private boolean mIsRandomPanel;

	private String mPassword;
	private boolean isShowAD = false;
	/**
	 * Digits of the current four-slot entry; emptied after every completed check.
	 */
	private StringBuffer passwordString;
	/**
	 * Digits of the free-length entry, capped at 16 by setEditPassword.
	 */
	private StringBuffer mEditpasswordString;
	/**
	 * First set-up entry, kept so the confirmation can be compared against it.
	 */
	private StringBuffer isfirstConfirmString;
	private AppInfoProvider mProvider;
	private AdsMogoLayout mAdView;
	private homeReceiver mhomeReceiver;
	private DialogFragment dlg;
	private TextView number_tv1;
	private TextView number_tv2;
	private TextView number_tv3;
	private TextView number_tv4;
	private DialogFragment confiemDlg;
	private LinearLayout mtextViewGroup;
	private RelativeLayout four_namber_Rl;
	/**
	 * Wrong four-slot entries since this activity was created; from the fifth on, each wrong entry
	 * opens the options menu.
	 */
	private int errorTimes = 0;
	/**
	 * Unlock-screen counter read from PrefUtils and compared with AppLockApplication.AD_TIMES.
	 */
	private int mOpenTimes;
	private InterstitialAd mInterstitial;
	/**
	 * Binder proxy, null until the service connects and again after it disconnects, so every call
	 * on it is guarded by a null check.
	 */
	private NotifyAidlService mNotifyService = null;
	public static final String AdUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	/**
	 * Binding is asynchronous; this connection fills and clears mNotifyService as the service
	 * comes and goes.
	 */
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_number);
		getSupportActionBar().setTitle("");
		
		// Registered here for ACTION_CLOSE_SYSTEM_DIALOGS and unregistered in onDestroy.
		mhomeReceiver = new homeReceiver();

		IntentFilter filte = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

		registerReceiver(mhomeReceiver, filte);

		// The buffers must exist before initUI, because the key listeners attached there append to
		// them.
		passwordString = new StringBuffer();
		mEditpasswordString = new StringBuffer();
		isfirstConfirmString = new StringBuffer();
		Intent lockerGuardIntent = new Intent(this, LockGuardService.class);
		// Digits can arrive before this binding completes, which is why the unlock paths tolerate
		// a null mNotifyService.
		bindService(lockerGuardIntent, mConnection, Context.BIND_AUTO_CREATE);

		mProvider = new AppInfoProvider(this);
		mPackName = getIntent().getStringExtra("PackName");
		mIsConfirmPassword = false;
		mSharedPreferences = getSharedPreferences(
				"IMLocker_preferences", Context.MODE_PRIVATE);
		mIsFirstSignIn = mSharedPreferences.getBoolean(
				"IsFirstStart", true);

		mIsRandomPanel = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("IsRandomPanel", false);
		// initUI depends on mIsFirstSignIn, mIsRandomPanel and mPackName, so it runs only after
		// they are read.
		initUI();

		// Paired with popActivity in onDestroy so the lock screen manager tracks this instance for
		// its whole life.
		AppLockApplication.LOCK_SCREEN_MANAGER.pushActivity(this);

	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	protected void onResume() {
		// With a target package its background processes are killed and the global locking flag is
		// raised; without one the flag is cleared.
		if (mPackName != null) {
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.killBackgroundProcesses(mPackName);
			AppLockApplication.mIsLockingApp = true;
		} else {
			AppLockApplication.mIsLockingApp = false;
		}

		MobclickAgent.onResume(this);
		super.onResume();
	}

	// 判断diolog是不是可见的
	private void isShowDialog() {
		// When getShowComfirmDlg returns null the flag is stored as false; otherwise the dialog's
		// current visibility is stored. The package name is saved either way, even when null.
		if (getShowComfirmDlg() == null) {
			PrefUtils.setShowConfirmFrg(Number_Activity.this,
					false);
		} else {
			boolean isVisible = getShowComfirmDlg()
					.isVisible();
			PrefUtils.setShowConfirmFrg(Number_Activity.this,
					isVisible);
		}

		PrefUtils.settlastPackname(Number_Activity.this,
				mPackName);
	}

	@Override
	protected void onPause() {
		isShowDialog();
		MobclickAgent.onPause(this);

		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) returns only the front task; if its top activity belongs to another
		// package, the user has left this app, so every lock screen activity is popped.
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager
				.getRunningTasks(1);
		ActivityManager.RunningTaskInfo ar = rti.get(0);
		String fa = ar.topActivity.getPackageName();
		if (!(this.getPackageName()).equals(fa)) {
			AppLockApplication.LOCK_SCREEN_MANAGER.popAllActivities();

		}
		Log.e("Number_Onpause", "");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		isShowDialog();
		errorTimes = 0;
		unbindService(mConnection);

		if (null != mhomeReceiver) {
			unregisterReceiver(mhomeReceiver);
		}

		// Only when the lock has been switched off and the service is connected is the service
		// told the new, disabled state.
		if (!PrefUtils.isAppLockEnable(Number_Activity.this) && mNotifyService != null) {
			try {
				mNotifyService.notifyServiceStateChange(PrefUtils
						.isAppLockEnable(Number_Activity.this));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// Cleared so that after this screen closes no app is treated as being unlocked.
		AppLockApplication.mIsLockingApp = false;
		AppLockApplication.LOCK_SCREEN_MANAGER.popActivity(this);
		AdsMogoLayout.clear();
		if (mAdView != null) {
			mAdView.clearThread();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Back or Home sends the user to the launcher and closes this screen, so leaving never
		// reveals the locked app; the key is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			backHome();
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	// 实现Home键效果
	private void backHome() {
		Intent home = new Intent();
		home.setAction(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		// FLAG_ACTIVITY_NEW_TASK starts the home screen in its own task rather than on top of this
		// one.
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(home);

		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void initUI() {
		mEditText = (TextView) findViewById(R.id.password_edit);
		four_namber_Rl = (RelativeLayout) findViewById(R.id.four_namber_Rl);
		mtextViewGroup = (LinearLayout) findViewById(R.id.textViewGroup);

		mButtonClickListener = new ButtonClickListener();
		mEditButtonClickListenet = new EditButtonClickListener();
		mNumberButtons = new ImageButton[10];

		number_tv1 = (TextView) findViewById(R.id.number_tv1);
		number_tv2 = (TextView) findViewById(R.id.number_tv2);
		number_tv3 = (TextView) findViewById(R.id.number_tv3);
		number_tv4 = (TextView) findViewById(R.id.number_tv4);
		mHintTextView = (TextView) findViewById(R.id.hint_text_view);

		// Indexed by digit, so ids[d] is the image for digit d; the random panel relies on this.
		final int[] ids = { R.drawable.zoo, R.drawable.one, R.drawable.two,
				R.drawable.three, R.drawable.four, R.drawable.five,
				R.drawable.six, R.drawable.seven, R.drawable.eigth,
				R.drawable.nine };
		mNumberButtons[0] = (ImageButton) findViewById(R.id.numboard_num0_button);
		// Tags are Integers 0 to 9; the listeners call toString() on them to get "0" to "9".
		mNumberButtons[0].setTag(0);

		mNumberButtons[1] = (ImageButton) findViewById(R.id.numboard_num1_button);
		mNumberButtons[1].setTag(1);

		mNumberButtons[2] = (ImageButton) findViewById(R.id.numboard_num2_button);
		mNumberButtons[2].setTag(2);

		mNumberButtons[3] = (ImageButton) findViewById(R.id.numboard_num3_button);
		mNumberButtons[3].setTag(3);

		mNumberButtons[4] = (ImageButton) findViewById(R.id.numboard_num4_button);
		mNumberButtons[4].setTag(4);

		mNumberButtons[5] = (ImageButton) findViewById(R.id.numboard_num5_button);
		mNumberButtons[5].setTag(5);

		mNumberButtons[6] = (ImageButton) findViewById(R.id.numboard_num6_button);
		mNumberButtons[6].setTag(6);

		mNumberButtons[7] = (ImageButton) findViewById(R.id.numboard_num7_button);
		mNumberButtons[7].setTag(7);

		mNumberButtons[8] = (ImageButton) findViewById(R.id.numboard_num8_button);
		mNumberButtons[8].setTag(8);

		mNumberButtons[9] = (ImageButton) findViewById(R.id.numboard_num9_button);
		mNumberButtons[9].setTag(9);

		mExitButton = (ImageButton) findViewById(R.id.numboard_exit_button);

		// Four-slot mode is used while the first password is being set or when IsNewCustorm is
		// true; setCustorm(true) below makes later openings keep using it.
		if (mIsFirstSignIn || PrefUtils.IsNewCustorm(Number_Activity.this)) {
			for (int i = 0; i < mNumberButtons.length; i++) {
				mNumberButtons[i].setOnClickListener(mButtonClickListener);
			}
			mExitButton.setOnClickListener(mButtonClickListener);
			four_namber_Rl.setVisibility(View.VISIBLE);
			mEditText.setVisibility(View.GONE);
			PrefUtils.setCustorm(Number_Activity.this, true);
		} else {
			// Otherwise the free-length mode is used: keys feed mEditpasswordString, exit deletes
			// one digit, and a long press on exit clears the whole entry.
			for (int i = 0; i < mNumberButtons.length; i++) {
				mNumberButtons[i].setOnClickListener(mEditButtonClickListenet);
				mExitButton.setOnClickListener(mEditButtonClickListenet);
				mExitButton
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								Number_Activity.this.deleteAllEditPassword();
								// Returning false leaves the long press unconsumed; the click that
								// follows then finds an empty buffer and deletes nothing.
								return false;
							}
						});
				mEditText.setVisibility(View.VISIBLE);
				four_namber_Rl.setVisibility(View.GONE);
				mEditText.addTextChangedListener(this);
				// The text field's background is wrapped and tinted white through DrawableCompat
				// so the tint also applies on older platform versions.
				Drawable drawable = mEditText.getBackground();
				drawable = DrawableCompat.wrap(drawable);
				DrawableCompat.setTint(drawable, Color.WHITE);
				// Apply the new 'wrapped' Drawable back to the view
				mEditText.setBackgroundDrawable(drawable);
			}

		}

		mAdView = (AdsMogoLayout) findViewById(R.id.ads_layout);
		mIconImageView = (ImageView) findViewById(R.id.app_icon_image_view);

		MobclickAgent.onEvent(this, "UnlockNumber");
		if (mIsRandomPanel) {
			MobclickAgent.onEvent(this, "OpenRandomPanel");
		}

		// The target app's icon is shown only when a non-empty package name was passed.
		if (mPackName != null && !mPackName.equals("")) {
			AppInfo currentApp = mProvider.getAppInfoByPackName(mPackName);
			mIconImageView.setImageDrawable(currentApp.getIcon());
		}

		mAdView.setVisibility(View.GONE);

		// First sign-in shows the set-up hint and keeps the ad layout hidden; otherwise the ad
		// counter is advanced.
		if (mIsFirstSignIn) {
			mHintTextView.setVisibility(View.VISIBLE);
			mHintTextView.setText(R.string.first_enter_password);
		} else {
			mHintTextView.setText("");
			mAdView.setVisibility(View.VISIBLE);
			mOpenTimes = PrefUtils.getADCount(Number_Activity.this);
			// The counter counts openings of this screen: below AD_TIMES it is incremented, and at
			// AD_TIMES an interstitial is requested and the counter is reset to 0. With AD_TIMES
			// of 3, for example, openings store 1, 2, 3, and the fourth requests an ad.
			if (mOpenTimes >= AppLockApplication.AD_TIMES) {
				mInterstitial = new InterstitialAd(this);
				mInterstitial.setAdUnitId(AdUnitId);

				AdRequest adRequest = new AdRequest.Builder().build();

				mInterstitial.loadAd(adRequest);

				// The ad is shown as soon as it finishes loading, not at a later point in the
				// flow.
				mInterstitial.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						displayInterstitial();
					}
				});
				PrefUtils.setADCount(Number_Activity.this, 0);
			} else {
				int cunNumber = mOpenTimes + 1;
				PrefUtils.setADCount(Number_Activity.this, cunNumber);

			}

		}

		MobclickAgent.onEvent(this, "UnlockNumber");
		if (mIsRandomPanel) {
			// Button i gets tag numSequences[i] and the image ids[numSequences[i]], so the digit
			// it enters always matches its picture; if numSequences[0] is 7, button 0 shows seven
			// and enters "7".
			int[] numSequences = CommonUtils.getSequence(10);
			for (int i = 0; i < numSequences.length; i++) {
				mNumberButtons[i].setTag(String.valueOf(numSequences[i]));
				mNumberButtons[i].setImageBitmap(BitmapFactory
						.decodeResource(getResources(), ids[numSequences[i]]));
			}

			MobclickAgent.onEvent(this, "OpenRandomPanel");
		}
	}

	/**
	 * Only shows the ad if it loaded, and records that one was shown in isShowAD.
	 */
	private void displayInterstitial() {
		// If Interstitial is loaded, then show. Else show nothing.
		if (mInterstitial.isLoaded()) {
			mInterstitial.show();
			isShowAD = true;
		}
	}

	/**
	 * Resets all four slot indicators; callers clear passwordString alongside it so slots and
	 * digits stay in step.
	 */
	public void clrarALlNumberPress() {

		number_tv1.setPressed(false);
		number_tv2.setPressed(false);
		number_tv3.setPressed(false);
		number_tv4.setPressed(false);

	}

	/**
	 * 
	 * @return int 0--4
	 * */
	public int getCkeckNumber() {
		// Slots are filled in order, so the highest pressed slot gives the count of digits
		// entered; with tv1 and tv2 pressed this returns 2.
		int i = 0;
		if (number_tv4.isPressed()) {
			i = 4;
		} else if (number_tv3.isPressed()) {
			i = 3;
		} else if (number_tv2.isPressed()) {
			i = 2;
		} else if (number_tv1.isPressed()) {
			i = 1;
		}
		return i;
	}

	/**
	 * 
	 * @param num
	 *            which textview to show
	 * @param number
	 *            数字
	 * */
	public void setCkeckNumber(int num, String number) {

		// num is the count from getCkeckNumber. A digit is appended only while the fourth slot is
		// empty, so taps after the fourth digit are ignored until the entry is checked.
		if (!number_tv4.isPressed()) {

			passwordString.append(number);

		}

		// Presses slot num+1. Typing 1,2,3,4 passes counts 0,1,2,3, leaving "1234" in the buffer
		// with all four slots pressed.
		if (num == 0) {
			number_tv1.setPressed(true);

		} else if (num == 1) {

			number_tv2.setPressed(true);

		} else if (num == 2) {
			number_tv3.setPressed(true);
		} else if (num == 3) {
			number_tv4.setPressed(true);

			// The check is posted 100 ms later so the fourth slot can be drawn pressed before
			// onnumberComplite clears all four.
			number_tv4.postDelayed(new Runnable() {

				@Override
				public void run() {
					onnumberComplite(passwordString);

				}
			}, 100L);

		}

	}

	private void Viewshark() {
		// Shakes the slot row to signal a mismatch or wrong password.
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.textanimshark);
		mtextViewGroup.startAnimation(animation);
	}

	/**
	 * 
	 * it will run when user enter a complete password
	 * 
	 * @param password
	 *            the entered password
	 * */
	public void onnumberComplite(StringBuffer password) {

		// In set-up mode the first entry is stored and a confirmation is requested. A matching
		// confirmation saves the MD5 hash and opens the non-cancelable SecurityFragment; a
		// mismatch discards both entries.
		if (mIsFirstSignIn) {
			if (mIsConfirmPassword) {
				if (isfirstConfirmString
						.toString()
						.equals(password.toString())) {
					mSharedPreferences
							.edit()
							.putString(
									"Password",
									MD5Encoder.encode(isfirstConfirmString
											.toString())).commit();
					clrarALlNumberPress();
					passwordString.delete(0, passwordString.length());
					passwordString.delete(0, passwordString.length());
					dlg = SecurityFragment.newInstance(SecurityFragment.SECURITY_QUESTION, false,
							Number_first_Tag);
					dlg.setCancelable(false);
					if (dlg != null) {
						dlg.show(getSupportFragmentManager(), null);
					}

				} else {
					Viewshark();
					clrarALlNumberPress();
					isfirstConfirmString.delete(0, isfirstConfirmString.length());
					passwordString.delete(0, passwordString.length());
					mHintTextView
							.setText(R.string.error_unmatched_confirm_password);
				}
				// Runs after both outcomes, so after a mismatch (say 1234 then 1243) the next
				// entry counts as a new first entry.
				mIsConfirmPassword = false;
			} else {
				// First set-up entry: copied into isfirstConfirmString before passwordString is
				// emptied for the confirmation.
				clrarALlNumberPress();
				mHintTextView.setText(R.string.enter__password_again);

				isfirstConfirmString.append(password);
				passwordString.delete(0, passwordString.length());

				mIsConfirmPassword = true;
			}
		} else {
			// Unlock mode: a correct entry leads to the main activity for this app's own package,
			// or to callAppProtectStop for any other, and the screen finishes either way.
			if (isNumberRight(password.toString())) {
				if (getPackageName().equals(mPackName)) {
					Intent intent = new Intent(Number_Activity.this,
							AppLockApplication
									.getMainActivity(Number_Activity.this));
					startActivity(intent);
					passwordString.delete(0, passwordString.length());
				} else {
					try {
						clrarALlNumberPress();
						passwordString.delete(0, passwordString.length());
						if (mNotifyService != null)
							mNotifyService.callAppProtectStop(mPackName);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				finish();
			} else {
				// A wrong entry shakes the slots, empties them and counts the failure; errorTimes
				// is reset only in onDestroy, so each wrong entry from the fifth on opens the
				// menu.
				Viewshark();
				clrarALlNumberPress();
				passwordString.delete(0, passwordString.length());
				errorTimes++;
				if (errorTimes >= 5) {
					getSupportActionBar().openOptionsMenu();
				}
			}
		}

	}

	// 删除最后一位数字，并取消对应位置textview的按下状态
	public void removePress(int number) {

		// Drops the last digit and unpresses slot number; callers pass getCkeckNumber(), so the
		// highest filled slot is the one cleared.
		if (passwordString.length() > 0) {
			passwordString.deleteCharAt(passwordString.length() - 1);
		}

		if (number == 1) {
			number_tv1.setPressed(false);

		} else if (number == 2) {
			number_tv2.setPressed(false);

		} else if (number == 3) {
			number_tv3.setPressed(false);
		} else if (number == 4) {
			number_tv4.setPressed(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hashes the candidate with MD5Encoder and compares it with the hash under "Password". The
	 * preference is read on every call, so a newly saved password takes effect at once.
	 */
	public boolean isNumberRight(String password) {
		boolean isright = false;
		String pass = MD5Encoder.encode(password);
		mPassword = mSharedPreferences.getString("Password", "");
		if (pass.equals(mPassword)) {
			isright = true;
		} else {
			isright = false;
		}

		return isright;
	}

	/**
	 * Four-slot mode keys: each digit comes from the button's tag, not its index, so the random
	 * panel works; exit removes one digit only when some are entered.
	 */
	class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.numboard_num0_button:
				setCkeckNumber(getCkeckNumber(), mNumberButtons[0].getTag()
						.toString());
				break;
			case R.id.numboard_num1_button:
				setCkeckNumber(getCkeckNumber(), mNumberButtons[1].getTag()
						.toString());

				break;
			case R.id.numboard_num2_button:
				setCkeckNumber(getCkeckNumber(), mNumberButtons[2].getTag()
						.toString());
				break;
			case R.id.numboard_num3_button:
				setCkeckNumber(getCkeckNumber(), mNumberButtons[3].getTag()
						.toString());
				break;
			case R.id.numboard_num4_button:
				setCkeckNumber(getCkeckNumber(), mNumberButtons[4].getTag()
						.toString());
				break;
			case R.id.numboard_num5_button:
				setCkeckNumber(getCkeckNumber(), mNumberButtons[5].getTag()
						.toString());
				break;
			case R.id.numboard_num6_button:
				setCkeckNumber(getCkeckNumber(), mNumberButtons[6].getTag()
						.toString());
				break;
			case R.id.numboard_num7_button:
				setCkeckNumber(getCkeckNumber(), mNumberButtons[7].getTag()
						.toString());
				break;
			case R.id.numboard_num8_button:
				setCkeckNumber(getCkeckNumber(), mNumberButtons[8].getTag()
						.toString());
				break;
			case R.id.numboard_num9_button:
				setCkeckNumber(getCkeckNumber(), mNumberButtons[9].getTag()
						.toString());
				break;
			case R.id.numboard_exit_button:
				if (passwordString.length() > 0) {
					removePress(getCkeckNumber());
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Free-length mode keys: the same id-to-button mapping, with each tag digit passed to
	 * setEditPassword and exit deleting one digit.
	 */
	class EditButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.numboard_num0_button:
				setEditPassword(mNumberButtons[0].getTag().toString());
				break;
			case R.id.numboard_num1_button:
				setEditPassword(mNumberButtons[1].getTag().toString());
				break;
			case R.id.numboard_num2_button:
				setEditPassword(mNumberButtons[2].getTag().toString());
				break;
			case R.id.numboard_num3_button:
				setEditPassword(mNumberButtons[3].getTag().toString());
				break;
			case R.id.numboard_num4_button:
				setEditPassword(mNumberButtons[4].getTag().toString());
				break;
			case R.id.numboard_num5_button:
				setEditPassword(mNumberButtons[5].getTag().toString());
				break;
			case R.id.numboard_num6_button:
				setEditPassword(mNumberButtons[6].getTag().toString());
				break;
			case R.id.numboard_num7_button:
				setEditPassword(mNumberButtons[7].getTag().toString());
				break;
			case R.id.numboard_num8_button:
				setEditPassword(mNumberButtons[8].getTag().toString());
				break;
			case R.id.numboard_num9_button:
				setEditPassword(mNumberButtons[9].getTag().toString());
				break;
			case R.id.numboard_exit_button:
				deleteEditPassword();
				break;
			default:
				break;
			}
		}
	}

	public void setEditPassword(String number) {

		// Digits past 16 are dropped, but the entry is still checked.
		if (mEditpasswordString.length() < 16) {
			mEditpasswordString.append(number);
		}

		mEditText.setText(mEditpasswordString);

		// The entry is checked after every digit, so there is no confirm key: with "1234" stored,
		// the fourth tap unlocks.
		if (isNumberRight(mEditpasswordString.toString())) {
			if (getPackageName().equals(mPackName)) {
				Intent intent = new Intent(Number_Activity.this,
						AppLockApplication
								.getMainActivity(Number_Activity.this));
				startActivity(intent);
			} else {
				try {
					if (mNotifyService != null)
						mNotifyService.callAppProtectStop(mPackName);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			finish();
		}

	}

	public void deleteEditPassword() {
		// Removes only the last digit and redraws; an empty entry is left unchanged.
		if (mEditpasswordString.length() >= 1) {

			mEditpasswordString.deleteCharAt(mEditpasswordString.length() - 1);
			mEditText.setText(mEditpasswordString);

		}

	}

	public void deleteAllEditPassword() {
		// Clears the whole entry at once; does nothing when it is already empty.
		if (mEditpasswordString.length() >= 1) {

			mEditpasswordString.setLength(0);
			mEditText.setText("");

		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (isNumberRight(s.toString())) {

		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
