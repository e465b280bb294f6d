/*
 * Stands in for a locked app's unlock screen with a fake "app has stopped" message naming that
 * app. The app name is looked up from the "PackName" extra and placed between the sorry and stop
 * strings. A double tap on the fake button vibrates and opens the number or the pattern unlock
 * screen, depending on the "MODE" extra, forwarding the package. The screen then finishes. Back or
 * home goes to the launcher instead.
 */
package com.WeldeTec.WhatsAppLock.activities;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.AppInfoProvider;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.domain.AppInfo;
import com.WeldeTec.WhatsAppLock.utils.DoubleClickLisenter;

public class FocusClose_main extends Activity {

    private TextView Sorry_tv;
    private String strpack;
    private String strSorry;
    private String strStop;
    private String fullname;
    private TextView good_button;
    private Intent mintent;
    private Vibrator vibrator;
    private String mode_str;


    private String packname = "";
    private AppInfoProvider mProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.focusclose_main);
        mode_str = getIntent().getStringExtra("MODE");
        packname = getIntent().getStringExtra("PackName");
        mintent = new Intent();
        mProvider = new AppInfoProvider(this);
        Sorry_tv = (TextView) findViewById(R.id.Sorry_tv);
        strSorry = getResources().getString(R.string.sorry_notify);
        strStop = getResources().getString(R.string.stop_notify);
        // With no package name the layout's default text is kept, since there is no app name to
        // insert.
        if (packname != null && !packname.equals("")) {
            AppInfo app = mProvider.getAppInfoByPackName(packname);
            strpack = app.getAppName();
            // The result reads as the sorry string, the app name, a space and then the stop
            // string; any spacing after the sorry string comes from the resource itself.
            fullname = strSorry + strpack + " " + strStop;
            Sorry_tv.setText(fullname);
        }
        good_button = (TextView) findViewById(R.id.focuseClose_main_good);

        good_button.setOnTouchListener(new DoubleClickLisenter() {
            @Override
            public void onDouClick() {
                // Only the exact MODE "number" picks the PIN screen; every other value picks the
                // pattern screen.
                if (mode_str.equals("number")) {
                    mintent.setClass(FocusClose_main.this, Number_Activity.class);
                } else {
                    mintent.setClass(FocusClose_main.this, PatternUnlockActivity.class);
                }
               mintent.putExtra("PackName", packname);
               vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                vibrator.vibrate(50);
                startActivity(mintent);
                // Finishing here keeps the fake dialog out of the back stack behind the unlock
                // screen.
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                // Both keys lead to the launcher rather than to the locked app underneath.
                backHome();
                break;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    private void backHome() {

        Intent i = new Intent();
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        this.finish();
    }

}
