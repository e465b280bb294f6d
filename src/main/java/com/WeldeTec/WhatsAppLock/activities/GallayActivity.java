/*
 * Shows theme previews full screen in a swipeable pager and lets the user apply the one on screen.
 * The pages are built once from two intent lists: the resource ids come first, followed by the
 * file paths. Each page is turned into a string key, which is the id in decimal or the path, and
 * this key is compared with the stored theme number to decide whether the apply box is ticked.
 * Ticking the box on another theme stores its key, sets ThemeFragment.RESULTCode as the result and
 * finishes. Tapping an image slides the top and bottom bars out of view or back in.
 */
package com.WeldeTec.WhatsAppLock.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.fragments.ThemeFragment;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;
import com.WeldeTec.WhatsAppLock.widgets.ZoomOutPageTransformer;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class GallayActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ViewPager mpager;
    /**
     * Resource ids of the built-in theme previews; they fill the first pages of the pager.
     */
    private ArrayList<Integer> ids;
    /**
     * Holds one ImageView per page, kept for the activity's whole lifetime; the adapter adds and
     * removes these same views and never creates new ones.
     */
    private List<ImageView> mlists;
    private int position;
    private RelativeLayout topRl;
    private RelativeLayout buttomRl;
    private AppCompatCheckBox applyBox;
    private TextView mtitle;
    private ImageView backImg;
    public static final String IDS="ids";
    public static final String POSITION="position";
    public static final String SIZE="size";
    public static final String LISTPATHS="listpaths";
    /**
     * File paths of the other theme previews; page i at or beyond ids.size() uses mPaths.get(i -
     * ids.size()).
     */
    private ArrayList<String> mPaths;
    private int size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        setContentView(R.layout.gallay_activity);
        getSupportActionBar().hide();
        // The starting page; it defaults to 0 when the caller gives no POSITION.
        position = getIntent().getIntExtra(POSITION, 0);
        mlists = new ArrayList<ImageView>();
        mPaths=getIntent().getStringArrayListExtra(LISTPATHS);
        ids = getIntent().getIntegerArrayListExtra(IDS);
        // With no SIZE extra, size defaults to ids.size()-1.
        size=getIntent().getIntExtra(SIZE,ids.size()-1);
        initData();
        init();
    }
    private void initData() {
        // Each view is built up front with the scale type for the current orientation;
        // onConfigurationChanged later updates these same views in place.
        for (int i = 0; i < size-1; i++) {
           ImageView view=(ImageView) LayoutInflater.from(this).inflate(R.layout.gallay_detal_item,null);
            // Landscape shows the whole image, and portrait crops it to fill the screen.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // For example, with 3 ids, i = 0..2 load resource previews and i = 4 loads
            // mPaths.get(1).
            if (i < ids.size()) {
                Glide.with(this)    //设置图片显示
                        .load(ids.get(i)).centerCrop().fitCenter()
                        .into(view);
                mlists.add(view);
            } else {
                Glide.with(this)    //设置图片显示
                        .load(mPaths.get(i-ids.size())).centerCrop().fitCenter()
                        .into(view);
                mlists.add(view);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The scale type is set again on every built view, because the pages are not rebuilt when
        // the orientation changes.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            for (ImageView v : mlists) {
                v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            for (ImageView v : mlists) {
                v.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    private void init() {
        backImg=(ImageView)findViewById(R.id.back_img);
        backImg.setOnClickListener(this);
        topRl = (RelativeLayout) findViewById(R.id.title_top);
        buttomRl = (RelativeLayout) findViewById(R.id.title_buttom);
        applyBox = (AppCompatCheckBox) findViewById(R.id.apply_box);
        applyBox.setOnCheckedChangeListener(this);
        mtitle = (TextView) findViewById(R.id.theme_title);
        mpager = (ViewPager) findViewById(R.id.gallay_viewPager);
        mpager.setPageTransformer(true, new ZoomOutPageTransformer());
        mpager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mlists.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mlists.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mlists.get(position));
                // Every page uses the activity as its click listener, and the default branch of
                // onClick toggles the bars.
                mlists.get(position).setOnClickListener(GallayActivity.this);
                return mlists.get(position);
            }
        });


        // The page listener is added after this call, so the first page's checkbox is brought into
        // line directly below rather than through onPageSelected.
        mpager.setCurrentItem(position);

        updatecheckBox(position);
        mtitle.setText("");

        mpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                updatecheckBox(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Ticks the box and locks it when the page is the current theme, so it cannot be unticked; any
     * other page gets a clear, clickable box.
     */
    public  void  updatecheckBox(int position)
    {
        mtitle.setText("");
        // Calling setChecked(true) here also runs onCheckedChanged, but the key equality test
        // there stops this from storing the theme again or finishing.
        if(getCurrentFilePaths(position).equals(PrefUtils.getThemeNumber(this)))
        {
            applyBox.setChecked(true);
            applyBox.setClickable(false);
        }
        else {
            applyBox.setChecked(false);
            applyBox.setClickable(true);
        }
    }

    public String getCurrentFilePaths(int position)
    {
        // Resource ids turn into decimal strings, so built-in themes and file themes share one
        // string key space in PrefUtils.
        return  position<ids.size()?ids.get(position).toString():mPaths.get(position-ids.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
               finish();
                break;
            default:
                // A tap while the bars are visible slides the top bar up and the bottom bar down
                // by their own height, in 200 ms.
                if (topRl.getVisibility() == View.VISIBLE) {
                    TranslateAnimation Ttop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
                    Ttop.setDuration(200);
                    Ttop.setInterpolator(new AccelerateInterpolator());
                    topRl.startAnimation(Ttop);
                    TranslateAnimation Tbuttom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                    Tbuttom.setDuration(200);
                    Tbuttom.setInterpolator(new AccelerateInterpolator());
                    buttomRl.startAnimation(Tbuttom);
                    Ttop.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The bars become GONE only at the end, so they stay visible while
                            // they slide out; both are hidden from the top bar's listener because
                            // the two animations share one duration.
                            topRl.setVisibility(View.GONE);
                            buttomRl.setVisibility(View.GONE);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else {
                    // A tap while the bars are hidden slides them back from off-screen, shown at
                    // the start so the slide-in can be seen.
                    TranslateAnimation Ttop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
                    Ttop.setDuration(200);
                    Ttop.setInterpolator(new AccelerateInterpolator());
                    topRl.startAnimation(Ttop);

                    TranslateAnimation Tbuttom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                    Tbuttom.setDuration(200);
                    Tbuttom.setInterpolator(new AccelerateInterpolator());
                    buttomRl.startAnimation(Tbuttom);
                    Ttop.setAnimationListener(new Animation.AnimationListener() {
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
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


        // Unticking is ignored, and a locked box cannot be unticked anyway.
        if(isChecked)
        {
            Log.e("Current",getCurrentFilePaths(mpager.getCurrentItem())+"PrefUtils"+PrefUtils.getThemeNumber(this));
            // Only a page that differs from the stored theme is saved, so ticking the current
            // theme does not close the screen.
            if(!getCurrentFilePaths(mpager.getCurrentItem()).equals(PrefUtils.getThemeNumber(this))) {
                PrefUtils.setThemeNumber(GallayActivity.this,getCurrentFilePaths(mpager.getCurrentItem()));
                // The caller receives ThemeFragment.RESULTCode, not RESULT_OK, after a new theme is
                // stored.
                setResult(ThemeFragment.RESULTCode);
                finish();
            }
        }
    }
}
