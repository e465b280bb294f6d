/*
 * Lets the user pick images from the device's gallery, grouped by folder, and hide them with
 * HideTask. onCreate loads the groups through FileUtils.query, fills a spinner of folder titles
 * whose positions match mKeys, and shows the first folder in a two-column grid; choosing another
 * spinner entry swaps the grid's data. A single tap outside selection mode hides that one image at
 * once without a progress dialog, while a long press starts an action mode in which taps change
 * the selection and the action items select all or hide the selection with progress shown. After a
 * successful hide the screen closes with PhotoFragment.RESULT_CODE.
 */
package com.WeldeTec.WhatsAppLock.activities;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.Security.Const;
import com.WeldeTec.WhatsAppLock.Security.EncryptionHelper;
import com.WeldeTec.WhatsAppLock.Security.FileInfo;
import com.WeldeTec.WhatsAppLock.Security.FileUtils;
import com.WeldeTec.WhatsAppLock.Security.HideTask;
import com.WeldeTec.WhatsAppLock.Security.RecycleClickListener;
import com.WeldeTec.WhatsAppLock.adapter.ChoicePictureAdapter;
import com.WeldeTec.WhatsAppLock.fragments.PhotoFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChoicePictureAvtivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    private AppCompatSpinner mSpinner;
    private AlertDialog dialog;
    private RecyclerView mRecycleView;

    private ChoicePictureAdapter mAdapter;
    private HashMap<String, List<FileInfo>> mFileGroup;

    private List<String> mKeys, mtitles;
    private ProgressBar mProgress;
    private TextView mProgressTv, mPahtsName;
    private boolean isMode = false;
    private ActionMode actionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_picture);
        setTitle("");
        // Set before any finish, so leaving with Back also delivers RESULT_CODE.
        setResult(PhotoFragment.RESULT_CODE);
        // actionBar is set by BaseActivity.setContentView, so activity_choice_picture must contain
        // toolbar_base.
        actionBar.setDisplayHomeAsUpEnabled(true);
        mRecycleView = (RecyclerView) findViewById(R.id.picture_recycle);
        mRecycleView.setLayoutManager(new GridLayoutManager(this, 2));

        mSpinner = (AppCompatSpinner) findViewById(R.id.picture_name);
        mKeys = new ArrayList<String>();
        mtitles = new ArrayList<>();
        // With no images the spinner and grid stay unset, so the screen shows nothing to pick.
        if (initData()) {
            initSpinner();
            initRecycle();
        }
        // The folder is created even when there are no images to choose.
        File file = new File(Const.HIDDEN_ENCRYPT_PATH);
        if(!file.exists()){
            file.mkdirs();
        }
    }

    private boolean initData() {

        mFileGroup = FileUtils.query(this);

        // query never returns null, so only an empty map ends setup here.
        if (mFileGroup == null || mFileGroup.size() <= 0) {
            return false;
        }
        return true;
    }

    private void initSpinner() {
        // mKeys and mtitles are filled in the same loop, so a spinner position indexes the
        // matching folder key; a title reads like "Camera(12)", and the order follows HashMap
        // iteration.
        for (String key : mFileGroup.keySet()) {
            mKeys.add(key);
            mtitles.add(key + "(" + mFileGroup.get(key).size() + ")");
        }
        //first user show title spinner
        ArrayAdapter<String> mSpinnerAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_top, mtitles);
        mSpinner.setAdapter(mSpinnerAdapter);
        //after user show items spinner
        mSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
        mSpinner.setOnItemSelectedListener(this);
    }

    private void initRecycle() {
        Log.e("Files", mFileGroup.isEmpty() + ":" + mFileGroup.size());
        //init first pics
        mAdapter = new ChoicePictureAdapter(this, mFileGroup.get(mKeys.get(0)));
        mRecycleView.setAdapter(mAdapter);
        mAdapter.setOnItemListener(new RecycleClickListener.onItemClickListener() {
            @Override
            public void onClick(View view, int positin, View actionView, boolean isShow) {
            }

            @Override
            public void onLongClick(View view, int positon) {
                // A long press enters selection mode and selects the pressed item; isMode itself
                // is set by onCreateActionMode.
                actionMode = startSupportActionMode(mChiceMode);
                mAdapter.setmSeletedItems(positon);
            }

            @Override
            public void onPhotoClick(View view, int position) {
                // In selection mode a tap only changes the selection; outside it the tapped item
                // is added and hidden straight away without a progress dialog.
                if (isMode) {
                    mAdapter.setmSeletedItems(position);
                } else {
                    mAdapter.addSeleterdItem(position);
                    startTask(false);
                }
            }
        });
    }


    private ActionMode.Callback mChiceMode = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getMenuInflater().inflate(R.menu.photo_action_mode, menu);
            isMode = true;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.photo_action_addall:
                    mAdapter.setmSeletedAll();

                    break;
                case R.id.photo_action_add:
                    // Hides the current selection with the progress dialog shown.
                    startTask(true);
                    break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Leaving the mode clears isMode, so taps go back to hiding single images, and tells
            // the adapter through clearMode.
            mode.finish();
            isMode = false;
            mAdapter.clearMode();

        }
    };

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mKeys because both lists were built together in initSpinner.
        mAdapter.refresh(mFileGroup.get(mKeys.get(position)));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 开始加密隐藏选中的图片
     *
     * @param isShow 是否显示进度
     */
    public void startTask(boolean isShow) {
        // The file list is null because isHide true makes HideTask use only the selected FileInfo
        // items.
        HideTask mHideTask = new HideTask(this, mAdapter.getSeletedItem(), null, true, isShow);
        mHideTask.setListener(new HideTask.TaskLisener() {
            @Override
            public void onSuccess(String[] pahts) {
                // The returned paths go to rescanFiles before the screen closes with RESULT_CODE.
                EncryptionHelper.rescanFiles(ChoicePictureAvtivity.this,pahts);
                setResult(PhotoFragment.RESULT_CODE);
                finish();
            }

            @Override
            public void onError(Exception e) {
                // On failure the screen stays open and the error is only logged.
                Log.e("error", String.valueOf(e));
            }
        });
        // The empty array satisfies execute's varargs; doInBackground does not read it.
        mHideTask.execute(new String[][]{});
    }
}
