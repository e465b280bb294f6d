package com.WeldeTec.WhatsAppLock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * ViewHolder whose whole row is clickable. A click is passed on to onItemClick with the row's
 * current adapter position and the context the row was inflated with.
 */
public abstract class BaseRvViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public BaseRvViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A row that is being removed or not yet laid out has no position; its click is dropped.
        int position = getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            onItemClick(itemView.getContext(), itemView, position);
        }
    }

    /**
     * Called on a click on the row at position.
     */
    public abstract void onItemClick(Context context, View itemView, int position);
}
