/*
 * Holds two item callback interfaces: one whose row click also receives an action view and a flag,
 * plus long-press and photo clicks, and a plain click and long-click pair.
 */
package com.WeldeTec.WhatsAppLock.Security;

import android.view.View;

public class RecycleClickListener {
    public interface onItemClickListener {
        void onClick(View view, int position,View actionView,boolean isShow);

        void onLongClick(View view, int positon);

        void onPhotoClick(View view, int position);
    }
    /*
    * 长按事件接口
    * */
    public static interface ClickAndLong {
        public void onClick(View view, int position);

        public void onLongClick(View view, int position);

    }
}
