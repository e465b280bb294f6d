/*
 * Shows a grid of theme backgrounds: built-in drawable ids first, then image file paths, then one
 * trailing add tile. Images load through Glide, and an apply mark appears on the entry whose id or
 * path equals PrefUtils.getThemeNumber. Taps and long taps go to the onItemClickListener with the
 * bound position, so the listener must be set before the grid can be tapped. In selection mode,
 * setModeLists toggles file paths into modeIds, DeletesItems removes those paths from the list and
 * from disk, and clearMode empties the selection.
 */
package com.WeldeTec.WhatsAppLock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class ThemeRecyAdapter extends RecyclerView.Adapter<ThemeRecyAdapter.ThemeHolder> {
    private Context mContext;
    private onItemClickListener listener;
    private boolean isMode;
    /**
     * Holds the file paths picked for deletion, not adapter positions.
     */
    private ArrayList<String> modeIds;
    private ArrayList<Integer> ids;
    private  ArrayList<String> mPaths;
    /**
     * Recomputed by getsize on each getItemCount call. onBindViewHolder compares positions against
     * it to find the add tile.
     */
    private  int size;



    public static class ThemeHolder extends RecyclerView.ViewHolder{
        ImageView mThemeView,mApplyView;
        RelativeLayout mRelayout;
        ImageView mActionView;
        public ThemeHolder(View itemView) {
            super(itemView);
            mThemeView = (ImageView) itemView.findViewById(R.id.theme_item_img);
            mApplyView=(ImageView)itemView.findViewById(R.id.theme_apply);
            mActionView=(ImageView)itemView.findViewById(R.id.mode_img);
        }
    }

    //设置接口
    public void setOnItemListener(onItemClickListener mListener) {
        this.listener = mListener;
    }

    public ThemeRecyAdapter(Context mContext, ArrayList<String> paths, ArrayList<Integer> id, boolean isActionMode) {
        this.mContext = mContext;
        this.mPaths = paths;
        this.ids=id;
        this.isMode=isActionMode;
         modeIds=new ArrayList<>();
    }
    public int getsize()
    {
        Log.e("path大小",""+mPaths.size());
        // Built-ins plus files plus one add tile. For example, 6 ids and 2 paths give 9 items,
        // with the add tile at 8.
        size=ids.size()+mPaths.size()+1;
        return size;
    }
    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ThemeHolder(LayoutInflater.from(mContext).inflate(R.layout.theme_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ThemeHolder themeHolder, final int position) {
        themeHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //设置action_mode
        Log.e("modeAction",mPaths.size()+":"+(position-ids.size()));
        // The mPaths lookup runs only for file entries, because built-ins sit below ids.size() and
        // the add tile is at size - 1, so the index stays in range.
        if (modeIds.size()>0&&(position>=ids.size())&&position!=size-1&&modeIds.contains(mPaths.get(position-ids.size())))
        {
            themeHolder.mActionView.setVisibility(View.VISIBLE);
        }
        else {
            themeHolder.mActionView.setVisibility(View.GONE);
        }
        if (position == size - 1) {//设置添加图片
            themeHolder.mThemeView.setImageResource(R.drawable.add);
            themeHolder.mThemeView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            themeHolder.mApplyView.setVisibility(View.GONE);
        } else {//加载主题图片
            themeHolder.mThemeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (position < ids.size()) //如果id.size()不为0,则position小于ids.size()为系统背景
            {
                Glide.with(mContext).load(ids.get(position)).into(themeHolder.mThemeView);
                // Built-ins match the stored theme by the drawable id's decimal text.
                themeHolder.mApplyView.setVisibility(ids.get(position).toString().equals(PrefUtils.getThemeNumber(mContext))?View.VISIBLE:View.GONE);
            }else{
                Glide.with(mContext).load(mPaths.get(position-ids.size())).centerCrop().fitCenter().into(themeHolder.mThemeView);
                themeHolder.mApplyView.setVisibility(mPaths.get(position-ids.size()).equals(PrefUtils.getThemeNumber(mContext))?View.VISIBLE:View.GONE);
            }
        }

        //设置单击
        themeHolder.mThemeView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // position is fixed at bind time. The last argument tells the listener whether the
                // selection mark is currently showing.
                listener.onClick(themeHolder.mThemeView, position, themeHolder.mActionView,themeHolder.mActionView.isShown());
            }
        });
        themeHolder.mThemeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onLongClick(themeHolder.mThemeView, position);
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });



    }
    @Override
    public int getItemCount() {
        return getsize();
    }

    /**
     * Expects a file-entry position, from ids.size() up to size - 2. It toggles that path's
     * selection and redraws the tile.
     */
    public void setModeLists(int position)
    {

        if (modeIds.contains(mPaths.get(position-ids.size())))
        {
            modeIds.remove(mPaths.get(position-ids.size()));
        }
        else {
            modeIds.add(mPaths.get(position-ids.size()));
        }
        notifyItemChanged(position);
        Log.e("action_mode",modeIds+"");

    }
    public void DeletesItems()
    {
        if (modeIds.size()>0)
        {
            for (int i=0;i<modeIds.size();i++)
            {
                if (modeIds.get(i).equals(PrefUtils.getThemeNumber(mContext)))
                {

                    // Deleting the applied theme falls back to the first built-in id, which
                    // requires ids to be non-empty.
                    PrefUtils.setThemeNumber(mContext,ids.get(0).toString() );
                }
                    // The path is removed from mPaths by value, and then its file is deleted if it
                    // exists.
                    mPaths.remove(modeIds.get(i));
                    File file=new File(modeIds.get(i));
                    if (file.exists())
                    {
                        file.delete();
                    }
                   notifyDataSetChanged();
            }
        }
        // Always ends by clearing the selection and redrawing the whole grid.
        clearMode();
    }
    public void clearMode()
    {
        modeIds.clear();
        notifyDataSetChanged();
    }
    //接口
    public interface onItemClickListener {
        void onClick(View view, int position, View model,boolean isModel);

        void onLongClick(View view, int postion);
    }

}
