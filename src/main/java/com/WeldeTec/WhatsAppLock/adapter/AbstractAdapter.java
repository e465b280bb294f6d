/*
 * Base RecyclerView adapter that holds a list of T. With no list the count is zero, and
 * notifyInserted adds an item and notifies the view about that single position.
 */
package com.WeldeTec.WhatsAppLock.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class AbstractAdapter<T> extends RecyclerView.Adapter {
    List<T> data;

    public AbstractAdapter(List<T> data) {
        this.data = data;
    }

    public AbstractAdapter() {
    }


    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void refresh() {
    }

    public T getItemData(int position) {
        return data.get(position);
    }

    public void notifyInserted(int position, T t) {
        data.add(position, t);
        notifyItemInserted(position);
    }
}
