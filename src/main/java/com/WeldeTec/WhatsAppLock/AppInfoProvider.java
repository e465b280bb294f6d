/*
 * Builds lists of launchable apps for the lock settings, grouped in a map keyed by IM_APP and
 * SPECIAL_APP. Each entry carries a label, an icon and the stored lock state from LockedAppsDao.
 * getAppInfosByFlag queries the PackageManager for launcher activities, skips this app and sorts
 * matches into the two lists. The package installer is looked up directly by package name instead.
 * The other methods look up a single package or classify an ApplicationInfo.
 */
package com.WeldeTec.WhatsAppLock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.WeldeTec.WhatsAppLock.db.dao.LockedAppsDao;
import com.WeldeTec.WhatsAppLock.domain.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppInfoProvider {
	private PackageManager packManager;
	private Context mContext;

	public AppInfoProvider(Context context) {
		packManager = context.getPackageManager();
		mContext = context;
	}

	/**
	 * DEFAULT has the same value 1 as SPECIAL_APP, so passing DEFAULT as the filter sets the same
	 * bit.
	 */
	public static final int IM_APP = 0;
	public static final int SPECIAL_APP = 1;
	public static final int DEFAULT = 1;

	/**
	 * Both lists go into the map before scanning, so the map always has both keys even when
	 * nothing matches. Apps in SPECIAL_APPS land in the IM_APP list, and only when the filter has
	 * bit 1 set. The messaging packages land in the SPECIAL_APP list whatever the filter is. For
	 * example, filter 0 yields an empty IM_APP list.
	 */
	public HashMap<Integer, List<AppInfo>> getAppInfosByFlag(int filter) {
		LockedAppsDao dao = new LockedAppsDao(mContext);
		Intent scanIntent = new Intent(Intent.ACTION_MAIN, null);
		scanIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		HashMap<Integer, List<AppInfo>> infos = new HashMap<>();
		List<AppInfo> other_app = new ArrayList<>();
		List<AppInfo> special = new ArrayList<>();
		infos.put(IM_APP, other_app);
		infos.put(SPECIAL_APP, special);
		// Returns one ResolveInfo per activity answering ACTION_MAIN with CATEGORY_LAUNCHER, so an
		// app with two launcher activities is seen twice.
		List<ResolveInfo> apps = packManager.queryIntentActivities(scanIntent, 0);
		for (ResolveInfo app : apps) {
			AppInfo appInfo = new AppInfo();
			if (mContext.getPackageName().equals(app.activityInfo.packageName)) {
				continue;
			}
			ApplicationInfo pInfo = app.activityInfo.applicationInfo;
			appInfo.setPackName(app.activityInfo.packageName);
			appInfo.setAppName(app.loadLabel(packManager).toString());
			appInfo.setIcon(app.loadIcon(packManager));
			if ((filter & SPECIAL_APP) > 0) {
				if (isSpecialApp(pInfo.packageName)) {
					other_app.add(appInfo);
					appInfo.setAppLockState(dao.find(appInfo.getPackName()));
					appInfo.setIsSpecialApp(true);
				}
			}
			if (pInfo.packageName.equals(AppLockApplication.MMS_PACKAGE)
					|| pInfo.packageName.equals(AppLockApplication.WECHAT_PACKAGE)
					|| pInfo.packageName.equals(AppLockApplication.WHATSAPP_PACKAGE)
					|| pInfo.packageName.equals(AppLockApplication.VK_PACKAGE)
					|| pInfo.packageName.equals(AppLockApplication.KIK_PACKAGE)
					|| pInfo.packageName.equals(AppLockApplication.TANGO_PACKAGE)
					|| pInfo.packageName.equals(AppLockApplication.HANGOUTS_PACKAGE)
					|| pInfo.packageName.equals(AppLockApplication.SONY_CONVERSATION)
					|| pInfo.packageName.equals(AppLockApplication.LINE_PACKAGE)
					|| pInfo.packageName.equals(AppLockApplication.KAKAO_PACKAGE)
					|| pInfo.packageName.equals(AppLockApplication.FACEBOOK_PACKAGE)
					|| pInfo.packageName.equals(AppLockApplication.SNAPCHAT_PACKAGE)
					|| pInfo.packageName.equals(AppLockApplication.FACEBOOK_MESSENGER_PACKAGE)

					) {
				special.add(appInfo);
				appInfo.setAppLockState(dao.find(appInfo.getPackName()));
			}

		}
		if((filter & SPECIAL_APP) > 0) {

			try {
				// If the installer is not installed, the exception is logged and the list goes
				// without it. Its type is set to IM_APP, the key of the list it joins.
				final ApplicationInfo application = packManager.getApplicationInfo("com.android.packageinstaller", 0);
				AppInfo install = new AppInfo();
				install.setPackName(application.packageName);
				install.setAppName(application.loadLabel(packManager).toString());
				install.setIcon(application.loadIcon(packManager));
				install.setIsSpecialApp(true);
				install.setAppLockState(dao.find(application.packageName));
				install.setAppType(IM_APP);
				other_app.add(install);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return infos;
	}

	/**
	 * Returns null when the package is not installed. Only the name and icon are filled; the
	 * package name is not stored on the result.
	 */
	public AppInfo getAppInfoByPackName(String packName) {
		AppInfo info = null;
		try {
			ApplicationInfo application = packManager.getApplicationInfo(packName, 0);
			info = new AppInfo();
			info.setAppName(application.loadLabel(packManager).toString());
			info.setIcon(application.loadIcon(packManager));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}

	public boolean isSpecialApp(String packName) {
		boolean result = false;
		for (int i = 0; i < AppLockApplication.SPECIAL_APPS.length; i++) {
			if (AppLockApplication.SPECIAL_APPS[i].equals(packName)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Either flag counts: FLAG_SYSTEM marks apps on the system image, and FLAG_UPDATED_SYSTEM_APP
	 * marks such apps after an update replaced them.
	 */
	public boolean isSystemApp(ApplicationInfo info) {
		boolean isSystemApp = false;
		if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
			isSystemApp = true;
		} else if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
			isSystemApp = true;
		}
		return isSystemApp;
	}
}
