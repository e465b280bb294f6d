package com.WeldeTec.WhatsAppLock.domain;

import android.content.Context;

/**
 * One row of the settings list. Titles are resolved once when the item is built, so a later locale
 * change does not update them.
 */
public class SettingItem {
    public String title;
    public String subTitle;
    public boolean switchCheck;
    public boolean switchVisible;
    private int id;

    /**
     * Set the item's contents
     *  @param context
     *            the context
     * @param titleResId
     *            the title string resource id
     * @param subTitleResId
     *            the subtitle string resource id
     * @param isSwitchButtonVis
     *            whether the switch button is visible
     * @param isCheck
     *            whether the switch is checked
     */
    public SettingItem(Context context, int titleResId, int subTitleResId,
                       boolean isSwitchButtonVis, boolean isCheck) {
        this.title = context.getResources().getString(titleResId);
        this.subTitle = context.getResources().getString(subTitleResId);
        this.switchCheck = isCheck;
        this.switchVisible = isSwitchButtonVis;
        // The title resource id doubles as the item id, so handlers identify items by title. Two
        // items with the same title share an id.
        this.id = titleResId;
    }


    /**
     * Takes the subtitle as ready text, which may be null or empty, for rows whose summary is not
     * a fixed resource.
     */
    public SettingItem(Context context, int titleResId, String subTitle,
                       boolean isSwitchButtonVis, boolean isCheck) {
        this.title = context.getResources().getString(titleResId);
        this.subTitle = subTitle;
        this.switchCheck = isCheck;
        this.switchVisible = isSwitchButtonVis;
        this.id = titleResId;
    }

    public int getId() {
        return id;
    }
}
