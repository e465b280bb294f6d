/*
 * Shows the files of the hidden-files folder as a swipeable full-screen image pager, and lets the
 * user delete or restore the image on screen. Each page decodes its file through a Glide request
 * built on EncryptStreamLoader. onCreate reads the folder into mFiles, and init hands that same
 * list to PhotoPagerAdapter, so a removal through the adapter also shrinks mFiles. Tapping an
 * image runs animation(), which slides the top and bottom bars out or back in. Delete and restore
 * both ask for confirmation, act on the pager's current item, and then either rebuild the pager
 * without that file or finish the activity when it was the last one.
 */
package com.WeldeTec.WhatsAppLock.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.Security.AlerDialogUtils;
import com.WeldeTec.WhatsAppLock.Security.DepthPageTransformer;
import com.WeldeTec.WhatsAppLock.Security.EncryptStreamLoader;
import com.WeldeTec.WhatsAppLock.Security.EncryptionHelper;
import com.WeldeTec.WhatsAppLock.Security.FileUtils;
import com.WeldeTec.WhatsAppLock.Security.HackyViewPager;
import com.WeldeTec.WhatsAppLock.Security.HideTask;
import com.WeldeTec.WhatsAppLock.adapter.PhotoAdapter;
import com.WeldeTec.WhatsAppLock.fragments.PhotoFragment;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片滑动显示
 **/
public class PhotoGallay extends BaseActivity implements View.OnClickListener {

    /**
     * Bundle key from which the pager's locked state is read back in onCreate; it is private,
     * unlike the two intent keys below.
     */
    private static final String ISLOCKED_ARG = "isLocked";
    //传递判断位置的参数
    public static final String PHOTOPOSITION = "pto_position";
    //文件集合
    public final static String LISTFILE = "file_listpath";
    //返回
    private ImageView backImg;
    //删除
    private ImageView mDeleteImg;
    //解密
    private ImageView enSerctImg;

    /**
     * The top and bottom toolbars, which animation() slides out of and back into view together.
     */
    private RelativeLayout topRl;
    private LinearLayout buttomRl;
    //显示图片的pager
    private ViewPager mpager;
    //当前的位置
    private int position;

    /**
     * Glide request built once in onCreate; every page loads its File through it, so the stream
     * loader and the cross-fade apply to all images.
     */
    private DrawableRequestBuilder<File> mGlideBuilder;

    private int mCurrentDelete;

    /**
     * Hidden files in the order listFiles returned them; the same list object backs the pager
     * adapter, so both see every removal.
     */
    private List<File> mFiles;

    private PhotoAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_gallay);
        getSupportActionBar().hide();
        // Files are read through EncryptStreamLoader instead of Glide's default file loader, so
        // each page's bytes pass through that loader before decoding.
        mGlideBuilder = Glide.with(context)
                .using(new EncryptStreamLoader())
                .from(File.class)
                .crossFade();
        // listFiles returns null when the folder is missing or unreadable; in that case the empty
        // list keeps the page count at zero.
        if (FileUtils.getHiddenFile().listFiles() != null) {
            mFiles = new ArrayList<>(Arrays.asList(FileUtils.getHiddenFile().listFiles()));
        } else {
            mFiles = new ArrayList<>();
        }
        //拿到传过来的位置
        position = getIntent().getIntExtra(PHOTOPOSITION, 0);
        //初始化Ui
        init();
        // The lock flag is restored only for a recreated activity; on a fresh start the pager's
        // lock state is left untouched.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
            ((HackyViewPager) mpager).setLocked(isLocked);
        }
    }

    private void init() {
        mDeleteImg = (ImageView) findViewById(R.id.delete);
        enSerctImg = (ImageView) findViewById(R.id.uninsect);
        backImg = (ImageView) findViewById(R.id.back_img);
        backImg.setOnClickListener(this);
        mDeleteImg.setOnClickListener(this);
        enSerctImg.setOnClickListener(this);

        topRl = (RelativeLayout) findViewById(R.id.title_top);
        buttomRl = (LinearLayout) findViewById(R.id.title_buttom);

        // The pager is a HackyViewPager, which lets onCreate cast it later to call setLocked.
        mpager = (HackyViewPager) findViewById(R.id.gallay_viewPager);
        mpager.setPageTransformer(true, new DepthPageTransformer());
        mpager.setAdapter(new PhotoPagerAdapter(mFiles));

        // The current item is set after the adapter so the pager knows the page count; the pager
        // clamps an out-of-range index to the first or last page.
        mpager.setCurrentItem(position);

    }

    /**
     * Adapter whose pages are PhotoView instances created on demand; instantiateItem returns the
     * view itself as the page object, which is why isViewFromObject can compare the two directly.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        private List<File> mlists;

        public PhotoPagerAdapter(List<File> lists) {
            this.mlists = lists;
        }

        @Override
        public int getCount() {
            return mlists.size();
        }

        /**
         * Rebuilds the whole pager: the adapter is detached, the entry is dropped, and the adapter
         * is reattached, so every page is recreated from the shorter list. Selecting the same
         * index again shows the file that followed the removed one. For example, removing index 2
         * of 5 leaves index 2 pointing at the former fourth file, and removing the last index is
         * clamped to the new last page.
         */
        public void removeView(int position) {
            mpager.setAdapter(null);
            mlists.remove(position);
            mpager.setAdapter(PhotoPagerAdapter.this);
            mpager.setCurrentItem(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // A page view is removed only while the container holds more than one child, so the
            // last remaining page stays attached; removal also drops its drawing cache and clears
            // Glide's request on it.
            if (container.getChildCount() > 1) {
                container.removeView((View) object);
                ((PhotoView) object).destroyDrawingCache();
                Glide.clear((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            // Reads mFiles, which is the same list as mlists. A thumbnail at 30% of the target
            // size is drawn first, before the full image.
            mGlideBuilder.load(mFiles.get(position)).thumbnail(0.3f).into(photoView);
            container.addView(photoView);

            // A tap anywhere on the photo toggles the bars.
            PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
            attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    animation();
                }
            });
            return photoView;


        }

        @Override
        public int getItemPosition(Object object) {
            Log.e("getItemPosition", "不包含");
            // POSITION_NONE tells the pager that no existing page keeps its place, so every page
            // is rebuilt whenever the data set changes.
            return POSITION_NONE;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回键
            case R.id.back_img:
                //退出标记的值
                setResult(PhotoFragment.RESULT_CODE_PHOTO);
                finish();
                break;
            //删除
            case R.id.delete:
                AlerDialogUtils.alerDialogUtils(this)
                        .setPositiveTitle(getString(R.string.delete))
                        .init(this, getString(R.string.delete_photo), getString(R.string.delete_content), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The file is deleted from disk first; then the list entry at the
                                // same current index is dropped.
                                mFiles.get(mpager.getCurrentItem()).delete();
                                dialog.dismiss();

                                // The size is checked before removal, so 1 means this was the last
                                // file; instead of leaving an empty pager, the activity closes.
                                if (mFiles.size() != 1) {
                                    ((PhotoPagerAdapter) mpager.getAdapter()).removeView(mpager.getCurrentItem());
                                } else {
                                    finish();
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                break;
            //解密
            case R.id.uninsect:
                AlerDialogUtils.alerDialogUtils(this)
                        .setPositiveTitle(getString(R.string.good))
                        .init(this, getString(R.string.remove_photo_title), getString(R.string.remove_photo_content), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // HideTask takes a list, so the single current file is wrapped in
                                // a one-element list.
                                List<File> mSeltedFile = new ArrayList<>();
                                mSeltedFile.add(mFiles.get(mpager.getCurrentItem()));
                                HideTask task = new HideTask(PhotoGallay.this, null, mSeltedFile, false, false);
                                task.setListener(new HideTask.TaskLisener() {
                                    @Override
                                    public void onSuccess(String[] pahts) {
                                        // The paths the task reports are passed to rescanFiles.
                                        // Then the current entry is dropped, or the activity
                                        // closes, by the same last-file rule as delete.
                                        EncryptionHelper.rescanFiles(PhotoGallay.this, pahts);
                                        Log.e("解密success", mFiles.size() + "");
                                        if (mFiles.size() != 1) {
                                            ((PhotoPagerAdapter) mpager.getAdapter()).removeView(mpager.getCurrentItem());
                                        } else {
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        // On error the failure is only logged, and the list and
                                        // pager stay as they were.
                                        Log.e("error", String.valueOf(e));
                                    }
                                });
                                task.execute();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                break;
        }
    }

    /**
     * 底部和头部的动画
     */
    public void animation() {
        // The top bar's visibility picks the direction: visible bars slide out and hidden ones
        // slide in, each over 200 ms with an accelerating interpolator.
        if (topRl.getVisibility() == View.VISIBLE) {
            //头部的过度动画
            TranslateAnimation top = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f);
            top.setDuration(200);
            // 设置动画播放器
            top.setInterpolator(new AccelerateInterpolator());
            topRl.startAnimation(top);

            // 底部动画
            TranslateAnimation buttom = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            buttom.setDuration(200);
            // 设置动画播放器
            buttom.setInterpolator(new AccelerateInterpolator());
            buttomRl.startAnimation(buttom);

            // Only the top animation's end hides both bars, and both animations run the same 200
            // ms. A TranslateAnimation doesn't move the view itself, so without GONE the bars
            // would snap back into place.
            top.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    topRl.setVisibility(View.GONE);
                    buttomRl.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {

            // 头部动画
            TranslateAnimation showtop = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            showtop.setDuration(200);
            // 设置动画播放器
            showtop.setInterpolator(new AccelerateInterpolator());
            topRl.startAnimation(showtop);
            // 底部动画
            TranslateAnimation showbuttom = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            showbuttom.setDuration(200);
            // 设置动画播放器
            showbuttom.setInterpolator(new AccelerateInterpolator());
            buttomRl.startAnimation(showbuttom);
            // The bars become visible when the show animation starts, so they are drawn during the
            // slide-in rather than appearing only at its end.
            showtop.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    topRl.setVisibility(View.VISIBLE);
                    buttomRl.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

}
