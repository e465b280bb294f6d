/*
 * Shows FileInfo pictures in a grid, loading each path with Glide as a 300×300 thumbnail. A
 * multi-selection is kept in mSeletedItems. Taps and long presses go to the registered listener
 * with the position, and callers change the selection through setmSeletedItems, setmSeletedAll and
 * clearMode. Each of these rebinds rows so mModeView shows on selected items. Selection checks use
 * List.contains and remove, which compare with FileInfo.equals.
 */
package com.WeldeTec.WhatsAppLock.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.Security.FileInfo;
import com.WeldeTec.WhatsAppLock.Security.RecycleClickListener;
import com.WeldeTec.WhatsAppLock.utils.CommonUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ChoicePictureAdapter extends RecyclerView.Adapter<ChoicePictureAdapter.ItemHolder> {
    private List<FileInfo> mdatas;
    private Context mContext;
    private RecycleClickListener.onItemClickListener listener;
    private List<FileInfo> mSeletedItems;
    private boolean isSeletedAll = false;
    private int count;
    private int cell;

    public ChoicePictureAdapter(Context context, List<FileInfo> mdatas) {
        cell = CommonUtils.getdipWid(context, 1) / 3;
        mContext = context;
        this.mdatas = mdatas;
        mSeletedItems = new ArrayList<>();
    }

    public void setOnItemListener(RecycleClickListener.onItemClickListener mListener) {
        listener = mListener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.photo_item, null);
        return new ItemHolder(view);
    }

    public void refresh(List<FileInfo> datas) {
        // Swaps the list reference but keeps the current selection, so selected entries may no
        // longer be in the list shown.
        this.mdatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, final int i) {
        Glide.with(mContext)
                .load(mdatas.get(i).path)
                .override(300, 300)
                .thumbnail(0.5f)
                .placeholder(new ColorDrawable(Color.parseColor("#D5D7CC")))
                .error(new ColorDrawable(Color.parseColor("#D5D7CC")))
                .into(itemHolder.mImgView);
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setOnItemListener must be called
                // before any item is tapped. i is the position captured when the row was bound.
                listener.onPhotoClick(itemHolder.itemView, i);
            }
        });

        itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onLongClick(itemHolder.itemView, i);
                return true;
            }
        });
        // The overlay image is visible only when this row's item is in the selection.
        itemHolder.mModeView.setVisibility(mSeletedItems.contains(mdatas.get(i)) ? View.VISIBLE
                : View.INVISIBLE);

        Log.e("seleted", mSeletedItems + "");
    }


    @Override
    public int getItemCount() {
        return mdatas != null ? mdatas.size() : 0;
    }

    public void addSeleterdItem(int position) {
        // Adds the item without checking for an existing entry and without refreshing the row, so
        // the overlay only changes at the next bind.
        mSeletedItems.add(mdatas.get(position));
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView mImgView;
        private ImageView mModeView;

        public ItemHolder(View itemView) {
            super(itemView);
            mImgView = (ImageView) itemView.findViewById(R.id.photo_item_img);
            mModeView = (ImageView) itemView.findViewById(R.id.photo_mode_img);
        }

    }

    /**
     * Toggles one item and redraws only that row. For example, tapping an unselected item at 2
     * adds it, and tapping it again removes it.
     */
    public void setmSeletedItems(int Position) {
        if (mSeletedItems.contains(mdatas.get(Position))) {
            mSeletedItems.remove(mdatas.get(Position));
        } else {
            mSeletedItems.add(mdatas.get(Position));
        }
        notifyItemChanged(Position);
    }

    /**
     * Acts as a toggle. With 5 items and 3 selected, all 5 become selected. With all 5 selected,
     * the selection is cleared.
     */
    public void setmSeletedAll() {
        if (!isseletedAll()) {
            mSeletedItems.clear();
            mSeletedItems.addAll(mdatas);
        } else {
            mSeletedItems.clear();
        }
        notifyDataSetChanged();
    }

    public List<FileInfo> getSeletedItem() {
        return mSeletedItems;
    }

    public int getSeletedCount() {
        return mSeletedItems.size();
    }

    public void clearMode() {
        mSeletedItems.clear();
        notifyDataSetChanged();
    }

    public boolean isseletedAll() {
        // Compares sizes only, so an empty list with nothing selected counts as all selected (0 ==
        // 0).
        return mSeletedItems.size() == mdatas.size();
    }

    public void removeItems(FileInfo itrem) {
        // Removes one item and then drops the whole selection, not just that item.
        mdatas.remove(itrem);
        notifyDataSetChanged();
        mSeletedItems.clear();
    }

}
