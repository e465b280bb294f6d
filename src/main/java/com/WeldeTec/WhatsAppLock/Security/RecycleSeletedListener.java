/*
 * Contract for a list that tracks selected items of type T and can select or clear them in bulk.
 */
package com.WeldeTec.WhatsAppLock.Security;

import java.util.List;

public interface RecycleSeletedListener<T> {
    int getSelectCount();
    void remove(T object);
    //获取选择的元素
    List<T> getSelectedArray();
    //全部删除
    void clearAll();
    void setAll();
    void selectItem(int item);
}
