/*
 * Adds the toolbar overflow menu and theme backgrounds shared by the PIN and pattern unlock
 * screens. setContentView picks the views and background for whichever of the two classes is
 * running, using the saved theme: a value containing ".jpg" is loaded as an image through Glide.
 * The menu offers a mail action, hidden when no email is saved, and a security action; selecting
 * either builds a SecurityFragment dialog and keeps it in dlg for getShowComfirmDlg.
 */
package com.WeldeTec.WhatsAppLock.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.fragments.SecurityFragment;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;
import com.bumptech.glide.Glide;

import java.lang.reflect.Field;

/**
 * unlock activity is share toolbar action from here
 */

public class BaseUnLockActivity extends BaseActivity {
    public ImageView theme_Img, mBagImagView;
    public LinearLayout llTop, llbuttom;
    public DialogFragment dlg=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Clearing ViewConfiguration's private sHasPermanentMenuKey by reflection makes
            // devices with a hardware menu key still show the overflow button in the toolbar; any
            // failure, such as the field not existing, is ignored and leaves the default
            // behaviour.
            ViewConfiguration mconfig = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(mconfig, false);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The base call must come first: it inflates the layout and installs the toolbar that the
        // lookups below and getToolbar depend on.
        super.setContentView(layoutResID);
        if (getClass().equals(Number_Activity.class)) {
            mBagImagView = (ImageView) findViewById(R.id.number_theme);
            llTop = (LinearLayout) findViewById(R.id.numboard_infoslayout);
            llbuttom = (LinearLayout) findViewById(R.id.numboard_numslayout);
            // With an image theme the PIN screen's toolbar goes transparent over the image;
            // otherwise the two panels get solid colours and nothing is loaded into number_theme.
            if (PrefUtils.getThemeNumber(this).contains(".jpg")) {
                getToolbar().setBackgroundColor(Color.TRANSPARENT);
                Glide.with(this).load(PrefUtils.getThemeNumber(this)).into(mBagImagView);
            } else {
                llTop.setBackgroundColor(getResources().getColor(R.color.action_bar_bg_color));
                llbuttom.setBackgroundColor(getResources().getColor(R.color.pin_bg));
            }
        }

        if (getClass().equals(PatternUnlockActivity.class)) {
            theme_Img = (ImageView) findViewById(R.id.theme_Img);
            // The pattern screen's toolbar is transparent whatever the theme; without a ".jpg"
            // value nothing is loaded into theme_Img.
            getToolbar().setBackgroundColor(Color.TRANSPARENT);
            if (PrefUtils.getThemeNumber(this).contains(".jpg")) {
                Glide.with(this).load(PrefUtils.getThemeNumber(this)).into(theme_Img);
            }
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // An empty stored email address hides the mail item.
        if (TextUtils.isEmpty(PrefUtils.getEmailAddress(this))) {
            menu.findItem(R.id.action_mail).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    public DialogFragment getShowComfirmDlg () {
        return dlg;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each selection picks its own panel; an item without one shows none.
        dlg = null;
        switch (item.getItemId()) {
            /**
             * show the security panel
             */
            case R.id.action_mail:
                 // The mail item always opens the email panel, whatever recovery mode is saved.
                 dlg = SecurityFragment.newInstance(SecurityFragment.SECURITY_EMAIL,true,Number_Activity.OTHER_Tag);

                break;
            case R.id.action_security:
	              // Only the three recovery modes pick a SecurityFragment; any other value shows none.
	              int recoveryMode = PrefUtils.getRecoveryMode(context);
                if (recoveryMode == PrefUtils.RECOVERY_EMAIL) {
                    dlg = SecurityFragment.newInstance(SecurityFragment.SECURITY_EMAIL,true,Number_Activity.OTHER_Tag);
                }
                if (recoveryMode == PrefUtils.RECOVERY_QUESTION) {
                      dlg = SecurityFragment.newInstance(SecurityFragment.SECURITY_QUESTION,true,Number_Activity.OTHER_Tag);
                }
                if (recoveryMode == PrefUtils.RECOVERY_NONE) {
                       // With no recovery set the question panel opens with the flag false and the
                       // Setting_Tag_paws tag instead of OTHER_Tag.
                       dlg = SecurityFragment.newInstance(SecurityFragment.SECURITY_QUESTION,false,Number_Activity.Setting_Tag_paws);
                }

                break;
            default:
                break;
        }
        // dlg stays set after the call, so getShowComfirmDlg can tell whether it is showing.
        if (dlg != null) {
            dlg.show(getSupportFragmentManager(), null);
        }
        // The superclass still runs, so Up finishes the screen as in BaseActivity.
        return super.onOptionsItemSelected(item);
    }

}
