/*
 * Lets the user pick one of three mutually exclusive modes: focus-close, fingerprint, or none. The
 * choice is stored as 1, 2 or 0 under "IsOpenCheatWhitch". onCreateView reads the stored value and
 * calls viewShow, which leaves only the matching box checked and visible. Tapping the focus-close
 * or fingerprint row opens FocescloseActivity or FingerActivity for a result; tapping the none row
 * picks it directly. A returned true checks the matching box, and onCheckedChanged sends that
 * check back through viewShow. onPause writes the checked mode back. A title card is animated away
 * when tapped and is recorded in PrefUtils so it stays hidden on later visits.
 */
package com.WeldeTec.WhatsAppLock.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.FingerActivity;
import com.WeldeTec.WhatsAppLock.activities.FocescloseActivity;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;

public class CheatFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout unfortunately_lay;
    private RelativeLayout fingerprint_lay;
    private RelativeLayout nothing_lay;
    private CheckBox focusClose_box;
    private CheckBox fingerPrint_box;
    private CheckBox nothing_box;
    private LinearLayout mcheat_title;
    private LinearLayout cheat_ll;
    private SharedPreferences msharePreference;
    /**
     * Stored mode from preferences. A value other than 0, 1 or 2 leaves the three boxes as the
     * layout defines them.
     */
    private int idSharepre;
    private SharedPreferences mISOpenShare;
    /**
     * Request codes that onActivityResult uses to tell the two result screens apart.
     */
    public static final int REQUEST_FOCUS_CLOSE = 1;
    public static final int REQUEST_FINGERPRINT = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.cheat_fram_setting, null);
        // Multi-process mode makes the preferences reread the file when it has changed on disk.
        msharePreference = getActivity().getSharedPreferences("IsOpenCheatWhitch", Context.MODE_MULTI_PROCESS);
        idSharepre = msharePreference.getInt("IsOpenCheatWhitch", 0);
        unfortunately_lay = (LinearLayout) v.findViewById(R.id.unfortunately_lay);
        fingerprint_lay = (RelativeLayout) v.findViewById(R.id.fingerprint_lay);
        nothing_lay = (RelativeLayout) v.findViewById(R.id.nothing_lay);
        mcheat_title = (LinearLayout) v.findViewById(R.id.cheat_title);
        focusClose_box = (CheckBox) v.findViewById(R.id.focuseClose_box);
        fingerPrint_box = (CheckBox) v.findViewById(R.id.fingerPrint_box);
        nothing_box = (CheckBox) v.findViewById(R.id.nothing_box);
        cheat_ll = (LinearLayout) v.findViewById(R.id.cheat_ll);
        mcheat_title.setOnClickListener(this);

        // These listeners are set before the stored mode is applied, so viewShow's
        // setChecked(true) fires onCheckedChanged, which calls viewShow again. The loop ends
        // there, because the second setChecked(true) finds the box already checked. The none box
        // has no listener.
        focusClose_box.setOnCheckedChangeListener(this);
        fingerPrint_box.setOnCheckedChangeListener(this);

        // The title card is shown only until it has been dismissed once.
        if (PrefUtils.isFirstCheat(getActivity())) {
            mcheat_title.setVisibility(View.GONE);
        } else {
            mcheat_title.setVisibility(View.VISIBLE);
        }
        if (idSharepre == 0) {
            viewShow(nothing_box);

        }
        if (idSharepre == 1) {
            viewShow(focusClose_box);
        }
        if (idSharepre == 2) {
            viewShow(fingerPrint_box);
        }
        unfortunately_lay.setOnClickListener(this);
        fingerprint_lay.setOnClickListener(this);
        nothing_lay.setOnClickListener(this);

        return v;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unfortunately_lay:
                AppLockApplication.mIsStartActivity = true;


                // The box's current state goes to the screen as "STATE", and the answer comes back
                // in onActivityResult.
                boolean state = focusClose_box.isChecked();
                Intent focusIntent = new Intent(getActivity(), FocescloseActivity.class);
                focusIntent.putExtra("STATE", state);
                startActivityForResult(focusIntent, REQUEST_FOCUS_CLOSE);

                break;
            case R.id.fingerprint_lay:

                AppLockApplication.mIsStartActivity = true;
                boolean states = fingerPrint_box.isChecked();
                Intent fingerIntent = new Intent(getActivity(), FingerActivity.class);
                fingerIntent.putExtra("STATES", states);
                startActivityForResult(fingerIntent, REQUEST_FINGERPRINT);
                break;
            case R.id.nothing_lay:
                // The none row can only select; tapping it while checked does nothing, so it is
                // cleared only by choosing another mode.
                if (!nothing_box.isChecked()) {
                    viewShow(nothing_box);

                }
                break;
            case R.id.cheat_title:
                // Saved before the animation starts, so the card stays hidden even if the fragment
                // leaves mid-animation.
                PrefUtils.setFirstCheat(getActivity(), true);


                final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.card_out);
                // With the title card's top at 0 and the list's top at 200, y is -200, so the list
                // slides up 200 pixels over 500 ms into the card's space.
                float y = mcheat_title.getTop() - cheat_ll.getTop();
                final Animation animTop = new TranslateAnimation(0, 0, 0, y);
                animTop.setDuration(500);
                // fillAfter keeps the list drawn at its moved position until it is laid out again.
                animTop.setFillAfter(true);
                mcheat_title.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {
                        return;
                    }

                    // The two animations run in sequence: the card animates out first, then the
                    // list slides up.
                    public void onAnimationEnd(Animation animation) {
                        cheat_ll.startAnimation(animTop);
                        mcheat_title.setVisibility(View.INVISIBLE);
                    }

                    public void onAnimationRepeat(Animation animation) {
                        return;
                    }
                });
                animTop.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {
                        return;
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                        return;
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        mcheat_title.setVisibility(View.GONE);
                        //获取当前资源在父容器的位置
                        int left = v.getLeft();
                        int top = v.getTop();
                        int height = v.getHeight();
                        int bottm = v.getBottom();
                        int right = v.getRight();
                        cheat_ll.layout(left, top + height, right, bottm + height);
                        cheat_ll.clearAnimation();
                    }
                });
                break;
            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_FOCUS_CLOSE:
                // The data is null when the screen finishes without setting a result intent. The
                // box then keeps its state, because resultCode is not checked.
                if (data != null) {
                    boolean focusclose_ture = data.getBooleanExtra(FocescloseActivity.FOCUSCLOSE_CODE, false);
                    // A true result fires onCheckedChanged, which makes the mode exclusive. A
                    // false result only unchecks this box.
                    focusClose_box.setChecked(focusclose_ture);
                }
                break;

            case REQUEST_FINGERPRINT:
                if (data != null) {
                    boolean fingerpringt = data.getBooleanExtra(FingerActivity.FINGERPRINT_CODE, false);
                    fingerPrint_box.setChecked(fingerpringt);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {

        // viewShow keeps at most one box checked, so at most one write happens here. If no box is
        // checked, the stored mode is left unchanged.
        if (focusClose_box.isChecked()) {
            msharePreference.edit().putInt("IsOpenCheatWhitch", 1).commit();
        }
        if (fingerPrint_box.isChecked()) {
            msharePreference.edit().putInt("IsOpenCheatWhitch", 2).commit();
        }
        if (nothing_box.isChecked()) {
            msharePreference.edit().putInt("IsOpenCheatWhitch", 0).commit();

        }
        super.onPause();


    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.focuseClose_box:
                if (isChecked) {
                    viewShow(focusClose_box);
                }
                break;
            case R.id.fingerPrint_box:
                if (isChecked) {
                    viewShow(fingerPrint_box);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search item sits in the activity's menu, so this screen hides it while it is shown.
        MenuItem searcheMenu = menu.findItem(R.id.ab_search);
        searcheMenu.setVisible(false);
    }

    /**
     * Checks the given box, unchecks the other two and hides them, so only the selected mode stays
     * visible. The unchecks fire onCheckedChanged with false, which is ignored. A box that is not
     * one of the three changes nothing.
     */
    private void viewShow(CheckBox mbox) {
        if (mbox.equals(focusClose_box)) {
            focusClose_box.setVisibility(View.VISIBLE);
            focusClose_box.setChecked(true);
            fingerPrint_box.setChecked(false);
            nothing_box.setChecked(false);
            fingerPrint_box.setVisibility(View.GONE);
            nothing_box.setVisibility(View.GONE);

        } else if (mbox.equals(fingerPrint_box)) {
            fingerPrint_box.setVisibility(View.VISIBLE);
            fingerPrint_box.setChecked(true);
            focusClose_box.setChecked(false);
            nothing_box.setChecked(false);
            focusClose_box.setVisibility(View.GONE);
            nothing_box.setVisibility(View.GONE);
        } else if (mbox.equals(nothing_box)) {
            nothing_box.setVisibility(View.VISIBLE);
            nothing_box.setChecked(true);
            focusClose_box.setChecked(false);
            fingerPrint_box.setChecked(false);
            fingerPrint_box.setVisibility(View.GONE);
            focusClose_box.setVisibility(View.GONE);
        }
    }

}
