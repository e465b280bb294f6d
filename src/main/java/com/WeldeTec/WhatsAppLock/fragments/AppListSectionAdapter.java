/*
 * Shows installed apps in two pinned-header sections and lets the user lock or unlock each by
 * tapping its row. The map passed in must hold a list under section keys 0 and 1; getItem,
 * getCountForSection and both click handlers read mAppInfoMap, which the filter replaces with
 * search results. A tap flips the row's SwitchButton, copies the new state into the AppInfo and
 * adds or deletes the package through LockedAppsDao. Filtering keeps two copies of the original
 * lists: one to search and one to restore when the query is empty.
 */
package com.WeldeTec.WhatsAppLock.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.WeldeTec.WhatsAppLock.AppInfoProvider;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.db.dao.LockedAppsDao;
import com.WeldeTec.WhatsAppLock.domain.AppInfo;
import com.balysv.materialripple.MaterialRippleLayout;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;
import com.WeldeTec.WhatsAppLock.widgets.PinnedHeaderListView;
import com.WeldeTec.WhatsAppLock.widgets.SectionedBaseAdapter;
import com.WeldeTec.WhatsAppLock.widgets.SwitchButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppListSectionAdapter extends SectionedBaseAdapter implements Filterable {
    /**
     * Header text ids by section index; its length fixes the section count at 2.
     */
    private final int[] SECTION_NAME = new int[]{R.string.type_advance, R.string.type_normal};
    private Context mContext;
    private Map<Integer, List<AppInfo>> mAppInfoMap;
    private Map<Integer, List<AppInfo>> mAppInfoMapDefault;
    private PinnedHeaderListView mAppsListView;
    private AppListFilter mlistFilter;
    private final Map<Integer, List<AppInfo>> filterAppMap;
    private LockedAppsDao mDao;
    private InterstitialAd mInterstitial;
    private AppInfoProvider mProvider;


    public AppListSectionAdapter(Map<Integer, List<AppInfo>> appInfoMap, Context context,
                                 PinnedHeaderListView lv) {
        // HashMap's copy constructor copies the map only, so the AppInfo lists are shared with the
        // caller and lock-state changes show in both.
        this.mAppInfoMap = new HashMap<Integer, List<AppInfo>>(appInfoMap);
        // Unfiltered copy that an empty filter query restores.
        this.filterAppMap = new HashMap<Integer, List<AppInfo>>(appInfoMap);
        this.mContext = context;
        this.mAppsListView = lv;
        mDao = new LockedAppsDao(mContext);
        mAppsListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int section,
                                    int position, long id) {
                // section and position index into the current, possibly filtered, map.
                AppInfo appInfo = mAppInfoMap.get(section).get(position);
                SwitchButton switchButton = (SwitchButton) view.findViewById(R.id.switch_button);
                // The new switch state decides both the AppInfo flag and whether the package is
                // added to or removed from the database.
                switchButton.setSwitchState(!switchButton.getSwitchState());
                appInfo.setAppLockState(switchButton.getSwitchState());
                if (switchButton.getSwitchState()) {
                    mDao.add(appInfo.getPackName());
                } else {
                    mDao.delete(appInfo.getPackName());
                }
                if (PrefUtils.isAdShowOnce(mContext)) {
                }
            }

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {

            }
        });
    }

    @Override
    public Object getItem(int section, int position) {
        return mAppInfoMap.get(section).get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // Ids are positions within a section, so the same id repeats across sections.
        return position;
    }

    @Override
    public int getSectionCount() {
        return SECTION_NAME.length;
    }

    @Override
    public int getCountForSection(int section) {
        // Throws NullPointerException if the map has no list for this section.
        return mAppInfoMap.get(section).size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        MaterialRippleLayout layout;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            layout = (MaterialRippleLayout) inflater.inflate(R.layout.app_list_item, parent,
                    false);
        } else {
            layout = (MaterialRippleLayout) convertView;
        }
        RelativeLayout relativeLayout = (RelativeLayout) layout.getChildAt(0);
        final AppInfo appInfo = (AppInfo) getItem(section, position);
        TextView summaryTextView = (TextView) layout.findViewById(R.id.summary_text_view);
        ImageView iconImageView = (ImageView) layout.findViewById(R.id.icon_image_view);
        SwitchButton appSwitchButton = (SwitchButton) layout.findViewById(R.id.switch_button);
        // Special apps show a fixed uninstall summary instead of their name.
        if (appInfo.isSpecialApp()) {
            summaryTextView.setText(mContext.getString(R.string.uninstall_summary_text));
        } else {
            summaryTextView.setText(appInfo.getAppName());
        }
        iconImageView.setImageDrawable(appInfo.getIcon());

        // Set from the AppInfo on each bind, since a recycled view still shows the switch state of
        // its previous app.
        appSwitchButton.setOriginalState(appInfo.isAppLocked());
        // The switch is toggled only in code, from the row click handlers.
        appSwitchButton.setClickable(false);
        appSwitchButton.setFocusable(false);

        // A new listener is set on every bind so it captures the AppInfo of this position,
        // replacing the one left from the view's previous use.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(mContext, appInfo.getAppName(), Toast.LENGTH_LONG).show();

                SwitchButton switchButton = (SwitchButton) view.findViewById(R.id.switch_button);
                switchButton.setSwitchState(!switchButton.getSwitchState());
                appInfo.setAppLockState(switchButton.getSwitchState());
                if (switchButton.getSwitchState()) {
                    mDao.add(appInfo.getPackName());
                } else {
                    mDao.delete(appInfo.getPackName());
                }

                // Redraws all rows so every switch is rebound from its AppInfo.
                notifyDataSetChanged();
            }
        });
        return layout;
    }

    public void showADs() {
        mInterstitial = new InterstitialAd(mContext);
        mInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitial.loadAd(adRequest);
        // loadAd is asynchronous, so the ad is shown from onAdLoaded rather than right after the
        // request.
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                displayInterstitial();
            }
        });
    }

    private void displayInterstitial() {
        if (mInterstitial.isLoaded()) {
            mInterstitial.show();
            // Clears the show-ad-once flag only when an ad was actually shown.
            PrefUtils.setAdShowOnce(mContext, false);
        }
    }


    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        RelativeLayout layout;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            layout = (RelativeLayout) inflater.inflate(R.layout.app_list_section, parent, false);
        } else {
            layout = (RelativeLayout) convertView;
        }

        TextView sectionHeaderTextView = (TextView) layout.findViewById(R.id
                .section_header_text_view);
        // setText with an int treats it as a string resource id.
        sectionHeaderTextView.setText(SECTION_NAME[section]);
        return layout;
    }

    @Override
    public Filter getFilter() {
        // Created once, so every later query searches the lists as they were on the first call,
        // not earlier results.
        if (mlistFilter == null)
            mlistFilter = new AppListFilter(AppListSectionAdapter.this, mAppInfoMap);
        return mlistFilter;
    }


    private class AppListFilter extends Filter {
        private final Map<Integer, List<AppInfo>> newAPPMap;
        private final Map<Integer, List<AppInfo>> filteredMap;
        private AppListSectionAdapter adapter;

        private AppListFilter(AppListSectionAdapter listAdapter, Map<Integer, List<AppInfo>>
                mappInfoMap) {
            adapter = listAdapter;
            filteredMap = new HashMap<>();
            // Fixed copy of the map that every non-empty query searches.
            newAPPMap = new HashMap<>(mappInfoMap);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // filteredMap is reused between calls, so it is cleared first, and a fresh copy goes
            // into results so later clears do not reach the published map.
            filteredMap.clear();
            FilterResults results = new FilterResults();
            // if filter text is empty
            // return default app lists.
            if (constraint.length() == 0) {
                filteredMap.putAll(new HashMap<Integer, List<AppInfo>>(filterAppMap));
            } else {
                for (Map.Entry<Integer, List<AppInfo>> entry : newAPPMap.entrySet()) {
                    List<AppInfo> fiterLists = new ArrayList<AppInfo>();
                    Integer section = entry.getKey();
                    List<AppInfo> appInfos = entry.getValue();
                    for (AppInfo mappinfo : appInfos) {
                        // Matches a substring ignoring case; for example "wha" matches an app
                        // named WhatsApp through the lower-case check.
                        if (-1 != mappinfo.getAppName().indexOf(constraint.toString()) ||
                                mappinfo.getAppName().toLowerCase().contains(constraint.toString()
                                        .toLowerCase()) || mappinfo.getAppName().toUpperCase()
                                .contains
                                        (constraint.toString().toUpperCase())) {
                            fiterLists.add(mappinfo);
                        }
                    }
                    // Each section gets an entry even when nothing matched, so the adapter still
                    // finds a list for every section.
                    filteredMap.put(section, fiterLists);
                }
            }
            results.values = new HashMap<Integer, List<AppInfo>>(filteredMap);
            // count is the number of sections, not of matching apps: a query with no match still
            // yields 2, with two empty lists.
            results.count = filteredMap.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the map every other method reads, so positions from before the filter no
            // longer apply.
            mAppInfoMap = (Map<Integer, List<AppInfo>>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
