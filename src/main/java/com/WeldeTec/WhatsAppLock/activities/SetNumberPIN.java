/*
 * Collects a four-digit PIN twice from an on-screen keypad. If both entries match, it stores the
 * PIN's MD5 hash under "Password" in the "IMLocker_preferences" file and finishes with RESULT_OK.
 * Four indicator TextViews double as the input cursor: their pressed state marks how many digits
 * are entered, and getCkeckNumber reads that count. setCkeckNumber adds a digit and fills the next
 * box, and removePress takes the last digit back off. When the fourth box fills, onnumberComplite
 * either starts the confirm round or compares the two entries.
 */
package com.WeldeTec.WhatsAppLock.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.utils.MD5Encoder;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;

/**
 * 功能简介: 设置锁屏密码
 */
public class SetNumberPIN extends BaseActivity {
    /**
     * Indicator boxes, filled left to right, so the highest pressed box gives the digit count.
     */
    private TextView number_tv1, number_tv2, number_tv3, number_tv4;

    private ImageButton[] mNumberButtons;
    private ImageButton mExitButton;

    private ButtonClickListener mButtonClickListener;
    /**
     * Digits of the entry in progress; it is emptied after each completed four-digit round.
     */
    private StringBuffer passwordString;

    /**
     * Copy of the first entry, kept while the user types the confirmation.
     */
    private StringBuffer ConfirmString;
    /**
     * False during the first entry and true during confirmation; onnumberComplite switches it.
     */
    private boolean mIsConfirmPassword;
    private LinearLayout mtextViewGroup;

    private TextView mHintTextView;

    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_number_pin);

        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.choice_pin));

        // The same preferences file that SecurityActivity uses.
        mSharedPreferences = getSharedPreferences("IMLocker_preferences", Context.MODE_PRIVATE);

        passwordString = new StringBuffer();
        mIsConfirmPassword = false;
        ConfirmString = new StringBuffer();

        initUI();

    }

    private void initUI() {
        mtextViewGroup = (LinearLayout) findViewById(R.id.textViewGroup);
        mButtonClickListener = new ButtonClickListener();


        // Index i holds the button for digit i; each button's tag is that digit, and the tag's
        // string form is what gets appended.
        mNumberButtons = new ImageButton[10];

        number_tv1 = (TextView) findViewById(R.id.number_tv1);
        number_tv2 = (TextView) findViewById(R.id.number_tv2);
        number_tv3 = (TextView) findViewById(R.id.number_tv3);
        number_tv4 = (TextView) findViewById(R.id.number_tv4);
        mHintTextView = (TextView) findViewById(R.id.seting_pin_tv);
        mHintTextView.setText(getString(R.string.enter_new_password));


        // 数字对应的icon
        int[] icons = {R.drawable.zoo, R.drawable.one, R.drawable.two, R.drawable.three,
                R.drawable.four, R.drawable.five, R.drawable.six, R.drawable.seven,
                R.drawable.eigth, R.drawable.nine};

        mNumberButtons[0] = (ImageButton) findViewById(R.id.numboard_num0_button);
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

        mExitButton.setOnClickListener(mButtonClickListener);
        // One listener serves all eleven buttons and tells them apart by view id.
        for (int i = 0; i < mNumberButtons.length; i++) {
            mNumberButtons[i].setOnClickListener(mButtonClickListener);
        }

    }

    /**
     * 点击事件的监听
     */
    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.numboard_num1_button: {
                    // Each digit case passes the current filled count and the button's tag text,
                    // e.g. "1".
                    setCkeckNumber(getCkeckNumber(), mNumberButtons[1].getTag().toString());

                    break;
                }
                case R.id.numboard_num2_button: {
                    setCkeckNumber(getCkeckNumber(), mNumberButtons[2].getTag().toString());

                    break;
                }
                case R.id.numboard_num3_button: {
                    setCkeckNumber(getCkeckNumber(), mNumberButtons[3].getTag().toString());

                    break;
                }
                case R.id.numboard_num4_button: {
                    setCkeckNumber(getCkeckNumber(), mNumberButtons[4].getTag().toString());

                    break;
                }
                case R.id.numboard_num5_button: {
                    setCkeckNumber(getCkeckNumber(), mNumberButtons[5].getTag().toString());

                    break;
                }
                case R.id.numboard_num6_button: {
                    setCkeckNumber(getCkeckNumber(), mNumberButtons[6].getTag().toString());

                    break;
                }
                case R.id.numboard_num7_button: {
                    setCkeckNumber(getCkeckNumber(), mNumberButtons[7].getTag().toString());

                    break;
                }
                case R.id.numboard_num8_button: {
                    setCkeckNumber(getCkeckNumber(), mNumberButtons[8].getTag().toString());

                    break;
                }
                case R.id.numboard_num9_button: {
                    setCkeckNumber(getCkeckNumber(), mNumberButtons[9].getTag().toString());

                    break;
                }
                case R.id.numboard_exit_button: {
                    // Backspace acts only while digits are present, so it does nothing on an empty
                    // entry.
                    if (passwordString.length() > 0) {
                        removePress(getCkeckNumber());
                    }
                    break;
                }
                case R.id.numboard_num0_button: {
                    setCkeckNumber(getCkeckNumber(), mNumberButtons[0].getTag().toString());

                    break;
                }
            }
        }
    }

    /**
     * 清空所有点击事件后数字按钮的状态
     */
    public void clrarALlNumberPress() {
        number_tv1.setPressed(false);
        number_tv2.setPressed(false);
        number_tv3.setPressed(false);
        number_tv4.setPressed(false);
    }

    /**
     * 点击后对应的点击数字框
     *
     * @return 0，1，2，3，4
     */
    public int getCkeckNumber() {
        // Checks from the fourth box down and returns the first pressed index: boxes 1–3 pressed
        // gives 3, and no box pressed gives 0.
        int number = 0;
        if (number_tv4.isPressed()) {
            number = 4;
        } else if (number_tv3.isPressed()) {
            number = 3;
        } else if (number_tv2.isPressed()) {
            number = 2;
        } else if (number_tv1.isPressed()) {
            number = 1;
        }
        return number;
    }

    /**
     * 设置数字按钮点击状态
     *
     * @param num       position
     * @param strnumber String
     */
    public void setCkeckNumber(int num, String strnumber) {

        // Once the fourth box is pressed, further digits are ignored until the round is cleared,
        // so at most four digits collect.
        if (!number_tv4.isPressed()) {
            passwordString.append(strnumber);
        }
        // num is the count before this digit, so box num+1 is filled next. For example, with 2
        // filled, pressing 7 appends "7" and presses the third box; with num 4, no box changes.
        if (num == 0) {
            number_tv1.setPressed(true);
        } else if (num == 1) {
            number_tv2.setPressed(true);
        } else if (num == 2) {
            number_tv3.setPressed(true);
        } else if (num == 3) {
            number_tv4.setPressed(true);
            // Completion waits 100 ms so the fourth box is shown as filled before onnumberComplite
            // clears the boxes.
            number_tv4.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onnumberComplite(passwordString);
                }
            }, 100);

        }
    }


    /**
     * 输入完四位密码之后：第一次输入后要求再次输入确认，
     * 两次一致则保存密码并结束，否则重新开始。
     */
    public void onnumberComplite(StringBuffer mCompran) {
        if (mIsConfirmPassword) {
            if (ConfirmString.toString().equals(mCompran.toString())) {
                // Only the hash from MD5Encoder is stored, not the digits, and commit writes
                // synchronously before the activity finishes.
                mSharedPreferences.edit().putString("Password",
                        MD5Encoder.encode(ConfirmString.toString()))
                        .commit();


                // Also sets the PrefUtils.setCustorm flag to true before the result is returned.
                PrefUtils.setCustorm(this, true);

                clrarALlNumberPress();
                passwordString.delete(0, passwordString.length());
                passwordString.delete(0, passwordString.length());

                setResult(RESULT_OK);
                finish();
            } else {
                // On a mismatch both entries are discarded and the hint shows an error, so the
                // user starts over with a new first entry, not just a new confirmation.
                Viewshark();
                clrarALlNumberPress();
                ConfirmString.delete(0, ConfirmString.length());
                passwordString.delete(0, passwordString.length());
                mHintTextView.setText(getString(R.string.error_unmatched_confirm_password));
            }
            // The flag is reset after a match or a mismatch, so the next completed entry counts as
            // a first entry again.
            mIsConfirmPassword = false;
        } else {
            // First round: the boxes are cleared, the entry is copied to ConfirmString,
            // passwordString is emptied and the confirm round begins.
            clrarALlNumberPress();
            mHintTextView.setText(getString(R.string.enter__password_again));
            ConfirmString.append(mCompran);
            passwordString.delete(0, passwordString.length());
            mIsConfirmPassword = true;
        }

    }

    /**
     * 取消按钮时按钮被选中的状态
     *
     * @param num 点击的位置
     */
    public void removePress(int num) {
        // num is the count of filled boxes, so num-1 indexes the last digit. For example, "372"
        // with three boxes pressed loses index 2, leaving "37", and box 3 is released.
        if (passwordString.length() > 0) {
            passwordString.deleteCharAt(num - 1);
        }
        if (num == 1) {
            number_tv1.setPressed(false);
        } else if (num == 2) {
            number_tv2.setPressed(false);
        } else if (num == 3) {
            number_tv3.setPressed(false);
        } else if (num == 4) {
            number_tv4.setPressed(false);
        }
    }

    /**
     * Shakes the row of indicator boxes with the R.anim.textanimshark animation.
     */
    private void Viewshark() {
        Animation shake = AnimationUtils.loadAnimation(this,
                R.anim.textanimshark);
        mtextViewGroup.startAnimation(shake);
    }

}
