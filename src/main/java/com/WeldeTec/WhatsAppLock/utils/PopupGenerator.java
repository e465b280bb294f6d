/*
 * Builds a modal ListPopupWindow that lists strings next to an anchor view. Call generate first,
 * then init, because init creates the window that the offset and animation setters write to. Each
 * step returns the builder so calls chain, and get hands back the configured window for the caller
 * to show.
 */
package com.WeldeTec.WhatsAppLock.utils;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.ArrayAdapter;

import com.WeldeTec.WhatsAppLock.R;

public class PopupGenerator {

    private ListPopupWindow popupWindow;
    private Context context;

    private PopupGenerator(Context context) {
        this.context = context;
    }

    public static PopupGenerator generate(Context context) {
        return new PopupGenerator(context);
    }

    /**
     * Calling init again creates a new window and drops settings made before it; rows use
     * R.layout.spinner_item.
     */
    public PopupGenerator init(View anchor, String[] cSelection) {
        popupWindow =
            new ListPopupWindow(context, null, R.style.Widget_AppCompat_PopupMenu_Overflow);
        popupWindow.setAnchorView(anchor);
        popupWindow.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, cSelection));
        popupWindow.setBackgroundDrawable(
            anchor.getResources().getDrawable(R.drawable.abc_popup_background_mtrl_mult)
        );
        // Modal, so the popup takes touch and key input until it is dismissed.
        popupWindow.setModal(true);
        return this;
    }

    public PopupGenerator setHorizontalOffset(int offset) {
        popupWindow.setHorizontalOffset(offset);
        return this;
    }

    public PopupGenerator setVerticalOffset(int offset) {
        popupWindow.setVerticalOffset(offset);
        return this;
    }

    public PopupGenerator setAnimationStyle(int animationStyle) {
        popupWindow.setAnimationStyle(animationStyle);
        return this;
    }

    public ListPopupWindow get() {
        return popupWindow;
    }
}
