/*
 * Builds the about screen in code with no layout file: onCreateView stacks the icon, name and
 * version in a vertical LinearLayout, and getVersionName supplies the version text.
 */
package com.WeldeTec.WhatsAppLock.fragments;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.utils.CommonUtils;

/**
 * About screen: the app's icon, name and version, centred. The view is built in code from what
 * the package manager knows about this app.
 */
public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = context.getApplicationInfo();

        LinearLayout root = new LinearLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // One padding value sets the root's inset and the name's top margin, and half of it sets
        // the version's margin; for example, at density 2.0 dip2px gives (int)(16 * 2 + 0.5) = 32
        // px.
        int padding = CommonUtils.dip2px(context, 16);
        root.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(context);
        // The icon gets a fixed square size, so any launcher icon is scaled into it; for example,
        // at density 1.5 it is (int)(72 * 1.5 + 0.5) = 108 px.
        int iconSize = CommonUtils.dip2px(context, 72);
        icon.setImageDrawable(appInfo.loadIcon(pm));
        root.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

        TextView name = new TextView(context);
        name.setText(appInfo.loadLabel(pm));
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        name.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = padding;
        root.addView(name, nameParams);

        TextView version = new TextView(context);
        String versionName = getVersionName(context);
        // A missing version leaves the line blank instead of showing a lone "v"; for example,
        // "1.2" shows as "v1.2".
        version.setText(versionName.length() == 0 ? "" : "v" + versionName);
        version.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        version.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams versionParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Integer division, so an odd padding rounds down: 33 px gives a 16 px margin.
        versionParams.topMargin = padding / 2;
        root.addView(version, versionParams);
        return root;
    }

    /**
     * The versionName of the manifest, or an empty string when none is set.
     */
    private String getVersionName(Context context) {
        // Flags 0 asks for no extra package details, only the basic fields, which include
        // versionName.
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup gives the same empty string as an unset version, so onCreateView
            // leaves the version line blank either way.
            return "";
        }
    }
}
