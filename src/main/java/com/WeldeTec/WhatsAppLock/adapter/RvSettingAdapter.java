/*
 * Drives the settings list. It holds SettingItem rows built by ItemGenerator and binds each to a
 * title, an optional subtitle and an optional switch. Taps go to SettingViewHolder.onItemClick,
 * which flips the row's switchCheck and then, by the row's string-resource id, writes a PrefUtils
 * flag, calls the host activity, opens a popup or dialog, or inserts and removes dependent rows.
 * Several methods address rows by fixed indices that drop by one when app lock is off, so those
 * indices must stay in step with ItemGenerator's row order. Contexts passed to the click paths are
 * cast to BaseActivity, MainActivity or MainActivitys, so they must be one of those activities.
 */
package com.WeldeTec.WhatsAppLock.adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.LaunchActivity;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.BaseActivity;
import com.WeldeTec.WhatsAppLock.activities.MainActivity;
import com.WeldeTec.WhatsAppLock.activities.MainActivitys;
import com.WeldeTec.WhatsAppLock.activities.Number_Activity;
import com.WeldeTec.WhatsAppLock.activities.PatternActivity;
import com.WeldeTec.WhatsAppLock.activities.SetNumberPIN;
import com.WeldeTec.WhatsAppLock.domain.ItemGenerator;
import com.WeldeTec.WhatsAppLock.domain.SettingItem;
import com.WeldeTec.WhatsAppLock.fragments.SecurityFragment;
import com.WeldeTec.WhatsAppLock.services.AdminReceiver;
import com.WeldeTec.WhatsAppLock.utils.PopupGenerator;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;

public class RvSettingAdapter extends AbstractAdapter<SettingItem> {
    /**
     * Popup labels: index 0 starts pattern setup and index 1 starts PIN setup in
     * showPatternLockMode.
     */
    private String[] mLockMode;
    /**
     * The chosen index, 0 to 4, is stored through PrefUtils.setDelayLockTime, so this order must
     * match how that index is read back.
     */
    private String[] mDelayLock;
    private  String[] mPasswordRest;
    /**
     * The hosting activity receives these codes in onActivityResult and uses them to tell which
     * launched flow returned.
     */
    public  static   final int REQUEST_CODE_PIN = 100;
    public  static  final int REQUEST_CODE_PATTERN = 200;
   public static final  int REQUEST_CODE_PREVENT_UNINSTALL=300;
    /**
     * Read only in the constructor. When false, tapping the hide-icon row shows a warning dialog
     * instead of changing the launcher entry.
     */
    private boolean mIsCheckDialOpen;

    public RvSettingAdapter(Context context) {
        super();
        // Fills the inherited data list that every positional insert, remove and getItemData call
        // below works on.
        data = ItemGenerator.createSettingItem(context);

        mLockMode = new String[]{
                context.getString(R.string.pattern),
                context.getString(R.string.pin_code)
        };

        mDelayLock = new String[]{
                context.getString(R.string.lock_time_five_seconds),
                context.getString(R.string.lock_time_thirty_seconds),
                context.getString(R.string.lock_time_one_minute),
                context.getString(R.string.lock_time_five_minute, context.getString(R.string.lock_time_until)),
                context.getString(R.string.lock_time_until),
        };

        // Positions match showPasswordRest: 0 security question, 1 e-mail.
        mPasswordRest=new String[]{
                context.getResources().getString(R.string.paseswords_reset),
                context.getResources().getString(R.string.dialog_title_emial),
        };
        // Read straight from this named preferences file and cached, so later changes to
        // CheckDialOpen are not seen by this adapter instance.
        SharedPreferences sharedPreferences=context.getSharedPreferences("IMLocker_preferences",Context.MODE_PRIVATE);
        mIsCheckDialOpen=sharedPreferences.getBoolean("CheckDialOpen",false);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SettingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.setting_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // onCreateViewHolder only ever creates SettingViewHolder, so this cast holds for every
        // row.
        SettingItem item = data.get(i);
        SettingViewHolder settingHolder = (SettingViewHolder) viewHolder;

        //title
        settingHolder.title.setText(item.title);

        //sub title
        if (TextUtils.isEmpty(item.subTitle)) {
            // GONE collapses the subtitle's space, so a row without one shows only its title.
            settingHolder.subTitle.setVisibility(View.GONE);
        } else {
            settingHolder.subTitle.setText(item.subTitle);
            settingHolder.subTitle.setVisibility(View.VISIBLE);
        }

        //switchButton
        if (item.switchVisible) {
            settingHolder.switchButton.setChecked(item.switchCheck);
            settingHolder.switchButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the switch's layout space. onItemClick toggles the widget only while
            // it is VISIBLE, so hidden switches are never flipped on screen.
            settingHolder.switchButton.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Offers the two lock modes. Picking one starts the matching setup activity for a result, and
     * the popup closes whatever was picked.
     */
    private void showPatternLockMode(final Context context, View anchor) {

        final ListPopupWindow popupWindow = PopupGenerator.generate(context)
                .init(anchor, mLockMode)
                .setAnimationStyle(R.style.PopupWindowFadeAnimStyle)
                .get();

        // ListPopupWindow widths are in pixels, not dp.
        popupWindow.setWidth(400);
        popupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        ((BaseActivity) context).startActivityForResult(new Intent(context, PatternActivity.class),REQUEST_CODE_PATTERN);
                        AppLockApplication.mIsStartActivity = true;
                        break;
                    case 1:
                        ((BaseActivity) context).startActivityForResult(new Intent(context, SetNumberPIN.class),REQUEST_CODE_PIN);
                        AppLockApplication.mIsStartActivity = true;
                        break;
                }
                popupWindow.dismiss();
            }
        });
        popupWindow.show();
    }

    /**
     * The anchor must be a TextView because the chosen label is written into it; onItemClick
     * passes the row's subtitle.
     */
    private void showDelayToLock(final Context context, final View anchor) {

        final ListPopupWindow popupWindow = PopupGenerator.generate(context)
                .init(anchor, mDelayLock)
                .setAnimationStyle(R.style.PopupWindowFadeAnimStyle)
                .get();

        popupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mDelayLock directly. For example, the third entry stores 2, and
                // its label replaces the subtitle text.
                PrefUtils.setDelayLockTime(context, position);
                ((TextView) anchor).setText(mDelayLock[position]);
                popupWindow.dismiss();
            }
        });
        popupWindow.show();
    }
    /**
     * Lists the two reset methods and shows a SecurityFragment dialog in the chosen mode on the
     * activity's support fragment manager.
     */
    private  void  showPasswordRest(final Context context,View anchor)
    {
        final ListPopupWindow windows=PopupGenerator.generate(context)
                .init(anchor,mPasswordRest)
                .setAnimationStyle(R.style.PopupWindowFadeAnimStyle)
                .get();
        // Wider than the lock-mode popup (600 against 400 pixels).
        windows.setWidth(600);

        windows.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogFragment dlg=null;
                switch (position)
                {
                    case 0:
                        dlg=SecurityFragment.newInstance(SecurityFragment.SECURITY_QUESTION, false, Number_Activity.OTHER_Tag);
                        break;
                    case 1:
                        dlg=SecurityFragment.newInstance(SecurityFragment.SECURITY_EMAIL, false, Number_Activity.OTHER_Tag);
                        break;
                    default: break;
                }
                // dlg stays null for any position other than 0 or 1, and then no dialog is shown.
                if(dlg!=null){dlg.show(((BaseActivity) context).getSupportFragmentManager(), null);}
                windows.dismiss();
            }
        });
        windows.show();
    }
    /**
     * The password-reset row is at 3 with app lock on and at 2 with it off, because enabling app
     * lock inserts an extra row at index 1 (see onItemClick).
     */
    public void  setPasswordResetSubTitle(Context context,String subTitle)
    {
        if (PrefUtils.isAppLockEnable(context)) {
            SettingItem item = getItemData(3);
            item.subTitle = subTitle;
            notifyItemChanged(3);
        } else {
            SettingItem item = getItemData(2);
            item.subTitle = subTitle;
            notifyItemChanged(2);
        }

    }

    /**
     * Does nothing when getPatternLockMode is UNLOCK_MODE_PATTERN. Inserting at 5 twice puts the pattern-visible row
     * at 5 and vibration at 6. The row that was at 5 moves to 7 and is removed. Without app lock
     * every index is one lower.
     */
    public void addPatternLockItem(Context context) {
        // A no-op when pattern mode is already stored, so repeated calls do not insert the rows
        // twice.
        if (PrefUtils.getPatternLockMode(context) != AppLockApplication.UNLOCK_MODE_PATTERN) {
            if (PrefUtils.isAppLockEnable(context)) {
                notifyInserted(5, ItemGenerator.getVibrationFeedbackItem(context));
                notifyInserted(5, ItemGenerator.getPatternVisibleItem(context));
                // The lock-mode row sits just above the inserted rows, at 4 with app lock on.
                SettingItem item = getItemData(4);
                item.subTitle = context.getString(R.string.secured_with_pattern_lock);
                notifyItemChanged(4);
                // This slot mirrors removePatternLockItem, which inserts a getNumberpant row at 5.
                data.remove(7);
                notifyItemRemoved(7);
            } else {
                notifyInserted(4, ItemGenerator.getVibrationFeedbackItem(context));
                notifyInserted(4, ItemGenerator.getPatternVisibleItem(context));

                SettingItem item = getItemData(3);
                item.subTitle = context.getString(R.string.secured_with_pattern_lock);
                notifyItemChanged(3);
                data.remove(6);
                notifyItemRemoved(6);
            }

            // 解锁方式 1：PIN，2：Pattern
            PrefUtils.setUnLockMode(context, AppLockApplication.UNLOCK_MODE_PATTERN);
        }
    }

    /**
     * Reverses addPatternLockItem. It is a no-op when number mode is already stored; otherwise the
     * pattern-only rows are dropped, the lock-mode row gets the PIN subtitle, and a getNumberpant
     * row is inserted below it.
     */
    public void removePatternLockItem(Context context) {
        if (PrefUtils.getPatternLockMode(context) != AppLockApplication.UNLOCK_MODE_NUMBER) {

            if (PrefUtils.isAppLockEnable(context)) {
                // Index 5 is removed twice. After the first removal the vibration row moves up
                // into 5, so the second removal takes it.
                data.remove(5);
                notifyItemRemoved(5);
                data.remove(5);
                notifyItemRemoved(5);
                SettingItem item = getItemData(4);
                item.subTitle = context.getString(R.string.secured_with_pin);
                notifyItemChanged(4);
                notifyInserted(5, ItemGenerator.getNumberpant(context));
            } else {
                // The same steps one index lower, because the app-lock row at 1 is absent.
                data.remove(4);
                notifyItemRemoved(4);
                data.remove(4);
                notifyItemRemoved(4);
                SettingItem item = getItemData(3);
                item.subTitle = context.getString(R.string.secured_with_pin);
                notifyItemChanged(3);
                notifyInserted(4, ItemGenerator.getNumberpant(context));
            }
            // 解锁方式 1：PIN，2：Pattern
            PrefUtils.setUnLockMode(context, AppLockApplication.UNLOCK_MODE_NUMBER);

        }
    }
    /**
     * Opens the system screen that asks the user to activate AdminReceiver as a device
     * administrator. The result reaches the host under REQUEST_CODE_PREVENT_UNINSTALL.
     */
    public  void  open(Context context)
    {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        ComponentName mDeviceAdminSample = new ComponentName(context, AdminReceiver.class);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdminSample);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "");
        ((BaseActivity) context).startActivityForResult(intent,REQUEST_CODE_PREVENT_UNINSTALL);
        // Every activity launch in this adapter sets this static flag right after starting.
        AppLockApplication.mIsStartActivity = true;
    }
    /**
     * Turns prevent-uninstall off: it writes the preference false, then removes AdminReceiver from
     * the active admins through DevicePolicyManager.
     */
    public void uninstall(Context context)
    {
        PrefUtils.setPreventUninstalled(context,false);

        ComponentName mDeviceAdminSample = new ComponentName(context, AdminReceiver.class);
        DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        mDPM.removeActiveAdmin(mDeviceAdminSample);
    }

    /**
     * The first step of the hide-icon row. With mIsCheckDialOpen false, it writes hideIcon false
     * and shows a warning whose button opens the dialer prefilled with a fixed code. Otherwise it
     * stores the inverse of isopen: true stores false, and false stores true.
     */
    public void booleanDialOpen(final Context mcontext, boolean isopen, final SettingItem item, final int position)

    {

        if (mIsCheckDialOpen==false)
        {
            PrefUtils.setHideIcon(mcontext, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
            builder.setTitle(R.string.warning);
            builder.setMessage(R.string.hide_icon_warning);
            // setCustomTitle replaces the dialog's title area with the diag_title view from this
            // inflated layout.
            View view = LayoutInflater.from(mcontext).inflate(R.layout.dialog_title, null);
            TextView textTitle = (TextView) view.findViewById(R.id.diag_title);
            builder.setCustomTitle(textTitle);
            builder.setPositiveButton(R.string.go_and_check, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,  int which) {
                    Uri uri = Uri.fromParts("tel", "*#*#12345#*#*", null);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(uri);
                    mcontext.startActivity(intent);
                    dialog.dismiss();
                    // Clearing switchCheck and redrawing the row makes its switch read off once
                    // the user has been sent to the dialer.
                    item.switchCheck = false;
                    notifyItemChanged(position);
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }
        else  if (isopen)
        {
            PrefUtils.setHideIcon(mcontext,false);

        }
        else
        {
            PrefUtils.setHideIcon(mcontext,true);
        }
    }


    /**
     * Acts only when mIsCheckDialOpen is true. switchCheck true disables LaunchActivity's
     * component, which removes the launcher entry, and false re-enables it; the preference and a
     * toast follow. DONT_KILL_APP keeps this app's process alive through the component change.
     */
    public void changeHideIcon(Context context,boolean isopen,final SettingItem item,int position)
    {
        if (mIsCheckDialOpen==true)
        {
            if (item.switchCheck) {
                context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, LaunchActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                PrefUtils.setHideIcon(context,true);
                Toast.makeText(context, R.string.icon_hided, Toast.LENGTH_SHORT).show();
            } else {
                context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, LaunchActivity.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                PrefUtils.setHideIcon(context,false);
                Toast.makeText(context, R.string.icon_shown, Toast.LENGTH_SHORT).show();
            }
            // Asks ActivityManager to kill the background processes of the named launcher package
            // after the component state changes.
            ActivityManager ama = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ama.killBackgroundProcesses("com.android.launcher");
        }
        // Runs whether or not the icon changed, and needs context to be an Activity for the cast.
        AppLockApplication.LOCK_SCREEN_MANAGER.pushActivity((Activity)context);
    }

    /**
     * Holds one row's views. onItemClick overrides BaseRvViewHolder's hook and receives the tapped
     * position.
     */
    class SettingViewHolder extends BaseRvViewHolder {
        TextView title;
        TextView subTitle;
        SwitchCompat switchButton;
        public SettingViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            subTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            switchButton = (SwitchCompat) itemView.findViewById(R.id.switchButton);
        }

        @Override
        public void onItemClick(final Context context, View itemView, int position) {
            final SettingItem item = getItemData(position);
            // The model flips before any branch, so every case below reads the new state; rows
            // with no visible switch still flip switchCheck.
            item.switchCheck = !item.switchCheck;

            // Ordinary rows toggle their visible switch at once. The hide-icon row toggles it only
            // on the mIsCheckDialOpen path.
            if (item.getId() != R.string.pref_title_hide_icon) {
                if (switchButton.getVisibility() == View.VISIBLE) {
                    //在选中和未选中中切换
                    switchButton.setChecked(!switchButton.isChecked());
                }
            } else {
                booleanDialOpen( context,  item.switchCheck, item,  position);

                // Runs after booleanDialOpen, so the setHideIcon value written in changeHideIcon
                // replaces the one written there.
                if (mIsCheckDialOpen == true ) {
                    changeHideIcon(context,item.switchCheck, item,position);
                    if (switchButton.getVisibility() == View.VISIBLE) {
                        switchButton.setChecked(!switchButton.isChecked());     //在选中和未选中中切换
                    }
                }
            }

            Log.e("TAG", context.getResources().getString(item.getId()));

            // Dispatch is by title resource id rather than position, so rows keep their behaviour
            // as inserts and removals shift them.
            switch (item.getId()) {
                case R.string.enable_app_lock:
                    PrefUtils.setAppLockEnable(context, item.switchCheck);
                    // isPad chooses whether the host is cast to MainActivity or to MainActivitys;
                    // only the MainActivity path also calls updateState.
                    if (AppLockApplication.isPad(context))
                    {((MainActivity) context).StartOrStopSerivce(item.switchCheck);
                        ((MainActivity)context).updateState();
                    }
                    else {
                        ((MainActivitys) context).StartOrStopSerivce(item.switchCheck);
                    }

                    // Enabling inserts the notify-top row at 1, and disabling removes whatever is
                    // at 1. Every later row shifts by one, which is why fixed indices elsewhere
                    // differ between the two states.
                    if (item.switchCheck) {
                        notifyInserted(1, ItemGenerator.getNOtifyItem(context));
                        notifyItemChanged(1);

                    } else {
                        data.remove(1);
                        notifyItemRemoved(1);

                    }
                    // Rebinds the rows from the one after the tapped row onward, since their
                    // positions have changed.
                    notifyItemRangeChanged(position + 1, data.size());
                    break;
                case R.string.delay_lock:
                    // Turning delay on inserts the delay-time row directly below this row. Turning
                    // it off removes the row at position + 1, which assumes that row is still
                    // there.
                    if (item.switchCheck) {
                        notifyInserted(position + 1, ItemGenerator.getDelayTimeItem(context));
                    } else {
                        data.remove(position + 1);
                        notifyItemRemoved(position + 1);
                    }
                    notifyItemRangeChanged(position + 1, data.size());
                    PrefUtils.setDelayLockEnable(context, item.switchCheck);
                    break;
                case R.string.delay_time_lock:
                    // The popup anchors on the subtitle, which showDelayToLock then overwrites
                    // with the chosen label.
                    View subAnchor = itemView.findViewById(R.id.tv_sub_title);
                    showDelayToLock(context, subAnchor);
                    break;
                case R.string.make_pattern_visible:
                    PrefUtils.setPatternVisible(context, item.switchCheck);
                    break;
                case R.string.vibration_feedback:
                    PrefUtils.setVibrationFeedback(context, item.switchCheck);
                    break;
                case R.string.notify_top:

                    // The same isPad split as in enable_app_lock picks the host type for
                    // ChangeNOtify.
                    if (AppLockApplication.isPad(context)) {
                        ((MainActivity)context).ChangeNOtify(item.switchCheck);
                    }else {

                         ((MainActivitys)context).ChangeNOtify(item.switchCheck);
                    }

                    PrefUtils.setNOtify_top(context,item.switchCheck);


                    break;
                case R.string.password_rest_mode:
                    // The reset and lock-mode popups anchor on the row's title instead.
                    View restAnchor = itemView.findViewById(R.id.tv_title);
                    showPasswordRest(context,restAnchor);
                    break;
                case R.string.lock_mode:
                    View anchor = itemView.findViewById(R.id.tv_title);
                    showPatternLockMode(context, anchor);
                    break;
                case R.string.pref_title_random_panel:
                    PrefUtils.setRandomPlane(context,item.switchCheck);
                    break;
                case R.string.prevent_uninstalled:
                    // Switching on starts the device-admin request; switching off removes the
                    // admin immediately.
                    if (item.switchCheck) {

                        open(context);
                    }
                    else
                    {
                        uninstall(context);
                    }
                    break;
            }

        }
    }
}
