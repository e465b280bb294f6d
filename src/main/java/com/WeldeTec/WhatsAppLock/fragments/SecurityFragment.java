/*
 * Shows a dialog that either sets up a way to recover the lock password (an email address or a
 * security question) or uses one to recover it. The arguments given to newInstance pick the mode,
 * whether this is recovery, and a caller tag; onCreateView lays out the dialog for that mode, and
 * onClick checks the input against stored values. For email, sendEmail runs a SendEmailTask whose
 * returned code is stored through PrefUtils, and a later confirm compares the typed text to that
 * stored code. A successful check calls restPassWord, which opens pattern or PIN setup, and then
 * dismisses the dialog.
 */
package com.WeldeTec.WhatsAppLock.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.Number_Activity;
import com.WeldeTec.WhatsAppLock.activities.PatternActivity;
import com.WeldeTec.WhatsAppLock.activities.SetNumberPIN;
import com.WeldeTec.WhatsAppLock.adapter.RvSettingAdapter;
import com.WeldeTec.WhatsAppLock.task.SendEmailTask;
import com.WeldeTec.WhatsAppLock.utils.DESUtils;
import com.WeldeTec.WhatsAppLock.utils.FragmentUtils;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecurityFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Values of the security argument; mSecurity is switched on them in both onCreateView and
	 * onClick.
	 */
	public static final int SECURITY_QUESTION = 2;
	public static final int SECURITY_EMAIL = 1;
	public static final int SECURITY_COMFIRM = 3;
	private static final String SECURITY = "security";
	private static final String SECURITY_ACTION = "security_action";
	public static final String TAG = "tag";
	/**
	 * Mode chosen by the caller, read once in onCreate.
	 */
	private int mSecurity;
	/**
	 * True when recovering a forgotten password, false when setting up the recovery method.
	 */
	private boolean mFindPwd;
	private Spinner mSpinner;
	private EditText mSecurityAEditText;
	/**
	 * Read in onCreateView; it relabels cancel as skip and gates the hand-off in onDestroy.
	 */
	private boolean mIsFirstSignIn;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences mPreferences;
	/**
	 * Caller tag compared against Number_Activity constants to decide what happens after a save or
	 * a confirm.
	 */
	private int mTag;
	private TextView mTitle;
	private TextView mContents;
	private Button mConfirm;
	private Button cancel;
	/**
	 * Used only on the Setting_Tag email path. While false, confirm validates and saves the
	 * address and sends a code. Once true, confirm checks the typed code instead.
	 */
	private boolean issetting_confire = false;
	private ProgressBar mProgressbar;

	/**
	 * 
	 * @param isfindPwd
	 *            true 找回密码 false 设置密码
	 */
	public static SecurityFragment newInstance(int security, boolean isfindPwd,
			int secondLevelTag) {
		// The values go into the arguments Bundle so they survive fragment re-creation; onCreate
		// reads them back with the same keys.
		Bundle bundle = new Bundle();
		bundle.putInt(SECURITY, security);
		bundle.putBoolean(SECURITY_ACTION, isfindPwd);
		bundle.putInt(TAG, secondLevelTag);
		SecurityFragment fragment = new SecurityFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSecurity = getArguments().getInt(SECURITY);
		mFindPwd = getArguments().getBoolean(SECURITY_ACTION);
		mTag = getArguments().getInt(TAG);
		mPreferences = getActivity().getSharedPreferences(
				"IMLocker_preferences", Context.MODE_PRIVATE);
	}

	@Override
	public void onStart() {
		super.onStart();
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The width is three quarters of the screen and the height is kept, e.g. a 1080 px wide
		// screen gives an 810 px wide dialog.
		getDialog().getWindow().setLayout(metrics.widthPixels * 3 / 4,
				getDialog().getWindow().getAttributes().height);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// This runs before the dialog gets its content view, which is when a window feature can
		// still be requested; the transparent window leaves only the layout's own background
		// visible.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View rootView = inflater.inflate(R.layout.security_frame, container,
				false);
		mSpinner = (Spinner) rootView.findViewById(R.id.spinner);
		mSecurityAEditText = (EditText) rootView
				.findViewById(R.id.retrieve_security_answer_edittext);
		mTitle = (TextView) rootView.findViewById(R.id.title);
		mContents = (TextView) rootView.findViewById(R.id.diag_content);
		mConfirm = (Button) rootView.findViewById(R.id.confirm);
		cancel = (Button) rootView.findViewById(R.id.cancel);
		mConfirm.setOnClickListener(this);
		mProgressbar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		cancel.setOnClickListener(this);

		// Check if the user is signing in for the first time
		mSharedPreferences = getActivity().getSharedPreferences(
				"IMLocker_preferences", Context.MODE_PRIVATE);
		// Defaults to true when the key is absent, so a first launch counts as a first sign-in.
		mIsFirstSignIn = mSharedPreferences.getBoolean(
				"IsFirstStart", true);
		switch (mSecurity) {
		case SECURITY_EMAIL:
			// Email recovery starts at once, either sending a new code or reusing a pending one.
			if (mFindPwd) {
				sendEmail();
			} else {
				mTitle.setText(R.string.dialog_title_emial);
				mSecurityAEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				mContents.setText(getString(R.string.dialog_sett_content));
				String mEmail = PrefUtils.getEmailAddress(getActivity());
				if (!TextUtils.isEmpty(mEmail)) {
					mSecurityAEditText.setHint(mEmail);
				} else {
					mSecurityAEditText.setHint(R.string.set_yourEmial);
				}
				// Cancel only dismisses, so on first sign-in it acts as skip, and onDestroy then
				// moves on to the main screen.
				if (mIsFirstSignIn) {
					cancel.setText(R.string.skip);
				}
			}
			// The question spinner is hidden in both email branches.
			mSpinner.setVisibility(View.GONE);

			break;
		case SECURITY_QUESTION:
			mTitle
					.setText(mFindPwd ? getResources().getString(
							R.string.find_passwords) : getResources()
							.getString(R.string.secure_answer_setting_title));
			mSecurityAEditText.setHint(R.string.security_answer);
			mContents.setVisibility(View.GONE);
			String[] q = getResources().getStringArray(
					R.array.security_question);
			List<String> list = new ArrayList<String>();
			// 获取到securityquestion 的值
			String mSecurityQuestion = DESUtils.decryptDES(mPreferences
					.getString("SecurityQuestion", ""),
					"CHANGEME");
			// The stored question is decrypted with the same key literal that onClick uses when
			// saving it.
			for (String s : q) {
				list.add(s);
			}
			// A question of its own (typed in SecurityActivity) heads the list the spinner shows.
			if (!TextUtils.isEmpty(mSecurityQuestion) && !list.contains(mSecurityQuestion)) {
				list.add(0, mSecurityQuestion);
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(),
					R.layout.support_simple_spinner_dropdown_item, list);
			mSpinner.setAdapter(adapter);
			// This preselects the stored question, e.g. a custom one inserted at index 0 is
			// selected at 0; with no match the spinner keeps its first entry.
			for (int i = 0; i < list.size(); i++) {
				if (TextUtils.equals(list.get(i), mSecurityQuestion)) {
					mSpinner.setSelection(i);
					break;
				}
			}
			break;
		case SECURITY_COMFIRM:

			mContents.setText(getString(R.string.dialog_input_number));
			String code = PrefUtils.getIdentifyingCode(getActivity());
			if (TextUtils.isEmpty(code)|| (TextUtils.equals(code,getString(R.string.identifying_time_out)))) {
			
			} else {
				// A code is already pending, so the field and button are enabled to let the user
				// type it without sending again.
				mTitle.setText(getString(R.string.resetCode_sendEmial) + " "+ getString(R.string.please_look));
				mSecurityAEditText.setEnabled(true);
				mConfirm.setEnabled(true);
				String mEmail = PrefUtils.getEmailAddress(getActivity());
				mSecurityAEditText.setHint(mEmail+" "+getResources().getString(R.string.dialog_input_number));
				mProgressbar.setVisibility(View.GONE);
				mSpinner.setVisibility(View.GONE);
			}
			break;
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// All three conditions must hold: first sign-in, hosted by Number_Activity, and the
		// first-run tag. Closing the dialog then replaces the host with the main activity.
		if (mIsFirstSignIn && (getActivity() instanceof Number_Activity)
				&& mTag == Number_Activity.Number_first_Tag) {
			getActivity().finish();
			Intent intent = new Intent(getActivity(), AppLockApplication
					.getMainActivity(getActivity()));
			startActivity(intent);
		}
	}

	private void sendEmail() {
		final String email = PrefUtils.getEmailAddress(getActivity());
		// The application context is captured so that onComplete can still save the code after the
		// fragment is detached and getActivity would return null.
		final Context context = getActivity().getApplicationContext();
		mSecurityAEditText.setHint(email);
		mTitle.setText(email + "  " + getString(R.string.emial_sending));
		// Input and confirm stay disabled until the send finishes or fails.
		mSecurityAEditText.setEnabled(false);
		mConfirm.setEnabled(false);
		mSecurityAEditText.setHint(email + "  "
				+ getString(R.string.dialog_input_number));
		mProgressbar.setVisibility(View.VISIBLE);
		SendEmailTask mTask = new SendEmailTask(email) {

			@Override
			public void onFailure(Exception e) {
				Log.e("TAG", "邮件发送失败 " + e.getMessage());
				mTitle.setText(R.string.emial_send_error);
				// onClick recognises this retry state by comparing the button text with
				// send_emial_again.
				mConfirm.setText(R.string.send_emial_again);
				mConfirm.setEnabled(true);
				mProgressbar.setVisibility(View.GONE);
			}

			@Override
			public void onComplete(String code) {
				// The code is saved before the isAdded check, so a code that arrives after the
				// dialog is gone is still stored.
				PrefUtils.saveIdentifyingCode(context, code);
				// Closed while the mail went out: the code is kept for the next opening.
				if (!isAdded()) {
					return;
				}
				mTitle.setText(getString(R.string.resetCode_sendEmial)
						+ getString(R.string.please_look));
				mSecurityAEditText.setEnabled(true);
				mConfirm.setEnabled(true);
				// After a failed send the button says "send again"; it confirms the code again.
				mConfirm.setText(R.string.submit_text);
				mProgressbar.setVisibility(View.GONE);
				mContents.setText(getString(R.string.dialog_input_number));
				mSecurityAEditText.setText("");
				mSecurityAEditText.setHint(R.string.dialog_input_number);
			}

		};
		String code = PrefUtils.getIdentifyingCode(getActivity());
		// A new mail is sent only when no code is stored or the stored value equals the
		// identifying_time_out string; otherwise the pending code is reused.
		if (TextUtils.isEmpty(code) || (TextUtils.equals(code,getString(R.string.identifying_time_out)))) {
			mTask.execute();
		} else {
			mTitle.setText(getString(R.string.resetCode_sendEmial) + getString(R.string.please_look));
			mSecurityAEditText.setEnabled(true);
			mConfirm.setEnabled(true);
			mProgressbar.setVisibility(View.GONE);
			mContents.setText(getString(R.string.dialog_input_number));
		}
	}

	private void restPassWord() {
		// The setup screen matches the current unlock mode: PatternActivity for pattern,
		// SetNumberPIN for anything else, each with the request code defined in RvSettingAdapter.
		if (PrefUtils.getPatternLockMode(getActivity()) == AppLockApplication.UNLOCK_MODE_PATTERN) {
			Intent intent = new Intent(getActivity(), PatternActivity.class);
			startActivityForResult(intent,RvSettingAdapter.REQUEST_CODE_PATTERN);
		}else{
			// 进入设置pin
			Intent intent = new Intent(getActivity(),
			SetNumberPIN.class);
			startActivityForResult(intent,RvSettingAdapter.REQUEST_CODE_PIN);	
		}
	}

	public boolean isEmail(String strEmail) {
		String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			return;
		case R.id.confirm:
			Log.e("TAG", "confirm");
			switch (mSecurity) {
			case SECURITY_EMAIL:
				if (mFindPwd) {
					// After a failed send the same button resends instead of confirming.
					if (TextUtils.equals(((Button) v).getText(), getString(R.string.send_emial_again))) {
						sendEmail();
						return;
					}
					if (TextUtils.isEmpty(mSecurityAEditText.getText()
							.toString().trim())) {
						Toast.makeText(getActivity(),R.string.dialog_input_number, Toast.LENGTH_SHORT).show();
					} else {
						String code = PrefUtils.getIdentifyingCode(getActivity());
						// A stored timeout marker is rejected even if the user typed exactly that
						// text.
						if(TextUtils.equals(code, getString(R.string.identifying_time_out))) {
							Toast.makeText(getActivity(),R.string.confirmCode_error, Toast.LENGTH_SHORT).show();
						}else if (TextUtils.equals(code, mSecurityAEditText.getText().toString())) {
							Toast.makeText(getActivity(),R.string.confirmCode_success, Toast.LENGTH_SHORT).show();
							restPassWord();
							dismiss();
						} else {
							Toast.makeText(getActivity(),R.string.confirmCode_error, Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Log.e("TAG", "empty ? = "+mSecurityAEditText.getText().toString().trim());

					// Setting up from the settings screen takes two steps: save the address and
					// send a code, then confirm that code before the password is reset.
					if (mTag == Number_Activity.Setting_Tag) {
						if (!issetting_confire) {
							// 判断是否邮箱
							if (isEmail(mSecurityAEditText.getText().toString())) {
								PrefUtils.saveEmailAddress(getActivity(),
										mSecurityAEditText.getText().toString());
								PrefUtils.setRecoveryMode(getActivity(),
										PrefUtils.RECOVERY_EMAIL);
								sendEmail();
								issetting_confire = true;

							} else {
								Toast.makeText(getActivity(),R.string.emial_error, Toast.LENGTH_SHORT).show();
							}
						} else {
							String code = PrefUtils.getIdentifyingCode(getActivity());
							if(issetting_confire){
								if (TextUtils.equals(code, mSecurityAEditText.getText().toString())) {
									Toast.makeText(getActivity(),R.string.confirmCode_success, Toast.LENGTH_SHORT).show();
									issetting_confire = false;
									restPassWord();
									dismiss();
								}else{
									Toast.makeText(getActivity(),R.string.confirmCode_error, Toast.LENGTH_SHORT).show();
								}
							}
						}
						// This return keeps the settings path from falling through to the plain
						// save below.
						return;
					}
					// 判断是否邮箱
					if (isEmail(mSecurityAEditText.getText().toString())) {
						PrefUtils.saveEmailAddress(getActivity(),
								mSecurityAEditText.getText().toString());
						PrefUtils.setRecoveryMode(getActivity(), PrefUtils.RECOVERY_EMAIL);
						// Except on first run, the visible SettingFragment subtitle is updated;
						// the lookup assumes the fragment under FRAGMENT_CURRENT_VIS_TAG is a
						// SettingFragment.
						if (mTag != Number_Activity.Number_first_Tag) {
							SettingFragment stFragment = (SettingFragment) getActivity()
									.getSupportFragmentManager()
									.findFragmentByTag(
											FragmentUtils.FRAGMENT_CURRENT_VIS_TAG);
							stFragment.changeSubTitle(getActivity().getString(
									R.string.secured_with_Email));
						}
						dismiss();
					} else {
						Toast.makeText(getActivity(),R.string.emial_error, Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case SECURITY_QUESTION:
				if (mFindPwd) {
					// 找回前都进行安全问题验证
					String answer = DESUtils.decryptDES(mPreferences.getString(
							"SecurityAnswer", ""),
							"CHANGEME");
					// The typed answer is trimmed, matching the trim applied when the answer was
					// saved.
					if (answer.equals(mSecurityAEditText.getText().toString().trim())) {
						// 进入设置pin
						restPassWord();
						dismiss();
					} else {
						Toast.makeText(getActivity(),
								R.string.verify_security_wrong,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// set security question
					String question = mSpinner.getSelectedItem().toString()
							.trim();
					String answers = mSecurityAEditText.getText().toString()
							.trim();
					// The question and answer are both trimmed before these empty checks.
					if (question.equals("")) {
						Toast.makeText(getActivity(),
								R.string.security_question_null,
								Toast.LENGTH_SHORT).show();
					} else if (answers.equals("")) {
						Toast.makeText(getActivity(),
								R.string.security_answer_null,
								Toast.LENGTH_SHORT).show();
					} else {
						// Question and answer are encrypted with the same key literal and saved in
						// two separate apply calls.
						mPreferences
								.edit()
								.putString(
										"SecurityQuestion",
										DESUtils.encryptDES(question,
												"CHANGEME")).apply();
						mPreferences.edit()
								.putString(
										"SecurityAnswer",
										DESUtils.encryptDES(answers,
												"CHANGEME")).apply();
						PrefUtils.setRecoveryMode(getActivity(),
								PrefUtils.RECOVERY_QUESTION);
						// Only OTHER_Tag refreshes the settings subtitle here.
						if (mTag == Number_Activity.OTHER_Tag) {
							SettingFragment stFragment = (SettingFragment) getActivity()
									.getSupportFragmentManager()
									.findFragmentByTag(
											FragmentUtils.FRAGMENT_CURRENT_VIS_TAG);
							stFragment.changeSubTitle(getActivity().getString(
									R.string.secured_with_MiBao));
						}
						if (mTag == Number_Activity.Setting_Tag_paws) {

						}
						dismiss();
						return;
					}
				}
				break;
			case SECURITY_COMFIRM:
				// Here the typed code is compared untrimmed with the stored code, with no timeout
				// check.
				String code = PrefUtils.getIdentifyingCode(getActivity());
				if (TextUtils.equals(code, mSecurityAEditText.getText()
						.toString())) {
					Toast.makeText(getActivity(),
							getString( R.string.confirmCode_success),
							Toast.LENGTH_SHORT).show();
					issetting_confire = false;
					restPassWord();
					dismiss();
				} else {
					Toast.makeText(getActivity(), getResources().getString(
							R.string.confirmCode_error), Toast.LENGTH_SHORT).show();
				}
				break;

			}
			break;
		}
	}
}
