/*
 * Shows files in a grid, loading each through Glide with EncryptStreamLoader instead of Glide's
 * default file loading. A selection is kept in mSeletedLists, and the RecycleSeletedListener
 * methods toggle, select all, clear, count and remove. Each time the file list changes
 * (construction, refresh, remove), refreshAppBar tells onItemsNullListener whether the list is
 * empty. Taps and long presses go to mListener, which must be set with setmListener before any
 * item is touched, since it is called without a null check.
 */
package com.WeldeTec.WhatsAppLock.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.Security.EncryptStreamLoader;
import com.WeldeTec.WhatsAppLock.Security.FileUtils;
import com.WeldeTec.WhatsAppLock.Security.RecycleClickListener;
import com.WeldeTec.WhatsAppLock.Security.RecycleSeletedListener;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> implements RecycleSeletedListener {
    private Context mContext;
    private List<File> mFiles;
    private List<File> mSeletedLists;
    /**
     * Built once in the constructor and reused for every row. Each bind only adds its own file,
     * placeholder and target.
     */
    private final DrawableRequestBuilder<File> mGlideBuilder;
    private RecycleClickListener.ClickAndLong mListener;
    private onItemsNullListener mNullListener;


    public void setmListener(RecycleClickListener.ClickAndLong mListener) {
        this.mListener = mListener;
    }

/**
 * refreshAppBar runs before the constructor returns, so mNulllistener and fils must be non-null
 * here.
 */
public PhotoAdapter(Context context, onItemsNullListener mNulllistener, List<File> fils) {
    mContext = context;
    mNullListener = mNulllistener;
    mFiles = fils;
    // thumbnail(0.3f) first shows a copy at 30% size while the 300×300 image loads.
    mGlideBuilder = Glide.with(context)
            .using(new EncryptStreamLoader())
            .from(File.class)
            .override(300, 300)
            .crossFade()
            .thumbnail(0.3f);
    mSeletedLists = new ArrayList<>();
    refreshAppBar();
}

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.photo_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        mGlideBuilder.load(mFiles.get(i)).placeholder(new ColorDrawable(Color.parseColor("#D5D7CC")))
                .error(new ColorDrawable(Color.parseColor("#D5D7CC")))
                .into(viewHolder.mImgView);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // i is the position captured when the row was bound.
                mListener.onClick(v, i);
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mListener.onLongClick(v, i);
                return true;
            }
        });
        viewHolder.mModeView.setVisibility(mSeletedLists.contains(mFiles.get(i)) ? View.VISIBLE : View.INVISIBLE);
    }



    @Override
    public int getItemCount() {
        return mFiles.size();
    }

    @Override
    public void selectItem(int position) {
        // Toggles the file in or out of the selection and redraws only that row.
        if (mSeletedLists.contains(mFiles.get(position))) {
            mSeletedLists.remove(mFiles.get(position));
        } else {
            mSeletedLists.add(mFiles.get(position));
        }
        notifyItemChanged(position);
    }

    public void refresh() {
        // Reloads from the hidden folder, so listFiles must return an array; that requires the
        // folder to exist and be readable. Wrapping in a new ArrayList makes the list support
        // remove, which the fixed-size Arrays.asList does not. The selection is kept as it was.
        mFiles = new ArrayList<>(Arrays.asList(FileUtils.getHiddenFile().listFiles()));
        notifyDataSetChanged();
        refreshAppBar();
    }

    @Override
    public List<File> getSelectedArray() {
        return mSeletedLists;
    }

    public void refreshAppBar() {
        // One file or more reports onNotNull, and zero reports onNull.
        if (mFiles.size() > 0) {
            mNullListener.onNotNull();
        } else {
            mNullListener.onNull();
        }
    }

    @Override
    public void remove(Object o) {
        // Removes the file from the list shown but not from mSeletedLists.
        mFiles.remove((File) o);
        notifyDataSetChanged();
        refreshAppBar();
    }

    @Override
    public int getSelectCount() {
        return mSeletedLists.size();
    }

    public  interface onItemsNullListener {
        void onNull();
        void onNotNull();
    }

    @Override
    public void setAll() {
        // Acts as a toggle by comparing sizes. With 4 files and 2 selected, all 4 become selected.
        // With 4 selected, the selection is cleared.
        if (mFiles.size() != mSeletedLists.size()) {
            mSeletedLists.clear();
            mSeletedLists.addAll(mFiles);
        } else {
            mSeletedLists.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public void clearAll() {
        // Rebinds only when something was actually selected, which avoids a full refresh when
        // there is nothing to clear.
        if (mSeletedLists.size()>0){
            mSeletedLists.clear();
            notifyDataSetChanged();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImgView;
        private ImageView mModeView;
        public ViewHolder(View itemView) {
            super(itemView);
            mImgView = (ImageView) itemView.findViewById(R.id.photo_item_img);
            mModeView = (ImageView) itemView.findViewById(R.id.photo_mode_img);
        }

    }

}
