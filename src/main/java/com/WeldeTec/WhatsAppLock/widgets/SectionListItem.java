/*
 * Pairs an AppInfo with the section label it is listed under, so a sectioned list can group
 * entries; both values can be replaced through the setters.
 */
package com.WeldeTec.WhatsAppLock.widgets;

import com.WeldeTec.WhatsAppLock.domain.AppInfo;

public class SectionListItem {

    private AppInfo mItem;
    private String mSection;

    public AppInfo getItem() {
        return mItem;
    }

    public void setItem(AppInfo item) {
        this.mItem = item;
    }

    public String getSection() {
        return mSection;
    }

    public void setSection(String section) {
        this.mSection = section;
    }

    public SectionListItem(AppInfo item, String section) {
        mItem = item;
        mSection = section;
    }

    @Override
    public String toString() {
        // Shows the wrapped AppInfo's text; a null item makes this throw.
        return mItem.toString();
    }
}
