/*
 * Shows a two-column grid of theme images made of the built-in drawables in ids, the image files
 * found in the crop directory in paths, and a trailing add cell at position paths.size() +
 * ids.size(). Tapping the add cell offers gallery or camera, and either source goes through the
 * system crop activity; a successful crop appends its output file to paths. Tapping any other cell
 * opens GallayActivity with both lists, while a long press starts an action mode in which
 * non-built-in cells can be marked and deleted through the adapter. When SystemUtils.isM() is
 * true, the file list loads only after the write and camera checks both pass; otherwise a blocking
 * dialog sends the user to app settings, and returning from there re-runs the check.
 */
package com.WeldeTec.WhatsAppLock.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.GallayActivity;
import com.WeldeTec.WhatsAppLock.activities.MainActivity;
import com.WeldeTec.WhatsAppLock.activities.MainActivitys;
import com.WeldeTec.WhatsAppLock.adapter.ThemeRecyAdapter;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;
import com.WeldeTec.WhatsAppLock.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class ThemeFragment extends Fragment {

    /**
     * Request codes 1 to 3 route camera, gallery and crop results in onActivityResult, so they
     * must stay distinct from REQUESTCode (10) and PREMISSION_REQUEST_CODE (4).
     */
    private static final int PHOTO_REQUEST_CAREMA = 1;// 拍照

    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择

    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    public static final String PHOTONAME = "temp.jpg";

    /**
     * Return values of getNoPermission, switched on by CheckPremission; 99 means both permissions
     * are granted.
     */
    public static final int WRITE_PREMISSION = 96;
    public static final int CAMERA_PRESSION = 97;
    public static final int ALLNOT_PRESSION = 98;
    public static final int ALLHAVE_PRESSION = 99;

    /**
     * RESULTCode is the result code from GallayActivity that triggers a grid refresh; this class
     * only compares it.
     */
    public static final int REQUESTCode = 10;
    public static final int RESULTCode = 20;

    /**
     * FILE_NAME receives one timestamped jpg per crop and is the only directory initPaths scans;
     * FILE_NAME_BIG holds the single camera capture, which each new capture reuses.
     */
    public static final String FILE_NAME = "/sdcard/xtension/whatsapplockcut/";
    public static final String FILE_NAME_BIG = "/sdcard/xtension/whatsapplockbig/";

    private RecyclerView mRecycleView;
    private ThemeRecyAdapter mAdapter;
    private String[] choiceMode;
    /**
     * The adapter receives this boolean by value at construction, so later changes are seen only
     * by the click listener and the action-mode callback.
     */
    private boolean isActionMode = false;
    private ActionMode mActionMode;
    /**
     * paths and ids are the same list objects given to the adapter, so changing them and calling
     * notifyDataSetChanged refreshes the grid.
     */
    private ArrayList<String> paths;
    private ArrayList<Integer> ids;

    private File baseFile;
    private AlertDialog alertDialog;
    public static final int PREMISSION_REQUEST_CODE = 4;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.theme_recycle_fg, null);
        choiceMode = new String[]{getString(R.string.photoGallery), getString(R.string.tackpictuer)};
        paths = new ArrayList<String>();
        ids = new ArrayList<Integer>();
        // With one built-in entry, position 0 is the only built-in cell, and the action-mode click
        // ignores it.
        ids.add(R.drawable.mode0);

        // paths stays empty until permissions pass; onViewCreated still builds the adapter over
        // the empty list, and initPaths notifies it later.
        if (SystemUtils.isM()) {
            initDialog();
            CheckPremission();
        } else {
            initPaths();
        }

        return v;
    }

    /**
     * Each missing-permission state picks its dialog message, and only the all-granted state loads
     * files; getNoPermission returns one of the four codes on every branch, so default is not
     * reached.
     */
    private void CheckPremission() {
        int i = getNoPermission();
        switch (i) {
            case ALLNOT_PRESSION:
                showDialog(getString(R.string.noALl));
                break;
            case WRITE_PREMISSION:
                showDialog(getString(R.string.noWrite));
                break;
            case CAMERA_PRESSION:
                showDialog(getString(R.string.noCamare));
                break;
            case ALLHAVE_PRESSION:
                initPaths();
                break;
            default:
                break;
        }
    }

    /**
     * Write and camera give 99, write only gives 97, camera only gives 96, and neither gives 98.
     */
    private int getNoPermission() {
        int i = 0;
        if (SystemUtils.isPromissionWrite(getContext())) {
            if (SystemUtils.isPromissionCamera(getContext())) {
                i = ALLHAVE_PRESSION;
            } else {
                i = CAMERA_PRESSION;
            }
        } else {
            if (SystemUtils.isPromissionCamera(getContext())) {
                i = WRITE_PREMISSION;
            } else {
                i = ALLNOT_PRESSION;
            }
        }
        return i;
    }

    /**
     * Builds the dialog once so showDialog can reuse it with different messages; it must run
     * before showDialog, and setCancelable(false) forces the user to choose a button.
     */
    public void initDialog() {
        alertDialog = new AlertDialog.Builder(getContext()).setTitle(getString(R.string.androidLwarning)).setCancelable(false)
                .setPositiveButton(getString(R.string.submit_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        // Opens this app's settings page; its result returns with
                        // PREMISSION_REQUEST_CODE, and onActivityResult re-checks the permissions.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, PREMISSION_REQUEST_CODE);
                    }
                }).setNegativeButton(getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the flag set by showDialog before leaving; the host is cast to
                        // MainActivity on pads and to MainActivitys otherwise, so any other host
                        // would throw ClassCastException.
                        PrefUtils.setMyOwen(getContext(),false);
                        alertDialog.dismiss();
                        if (AppLockApplication.isPad(getContext())) {
                            ((MainActivity) getActivity()).goAppListFragment();
                        } else {
                            ((MainActivitys) getActivity()).goAppListFragment();
                        }
                    }
                }).create();
    }


    /**
     * Sets the flag true while the dialog shows; either button, the settings result or
     * onDestroyView sets it back to false.
     */
    public void showDialog(String content) {
        PrefUtils.setMyOwen(getContext(),true);
        alertDialog.setMessage(content);
        alertDialog.show();

    }

    /**
     * Clearing first keeps repeated calls, such as after returning from settings, from duplicating
     * entries. Sorting by absolute path puts timestamp names of equal length in time order, so
     * .../1500000000000.jpg comes before .../1600000000000.jpg. A null listFiles leaves paths
     * empty and skips the notify, and mAdapter is still null on the call from onCreateView because
     * onViewCreated runs afterwards.
     */
    private void initPaths() {
        baseFile = new File(FILE_NAME);
        if (!baseFile.exists()) {
            baseFile.mkdirs();
        }
        paths.clear();
        File[] files = baseFile.listFiles();
        if (files != null) {
            for (File f : files) {
                paths.add(f.getAbsolutePath());
            }
            if (paths.size() > 0) {
                Collections.sort(paths);
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecycleView = (RecyclerView) view.findViewById(R.id.theme_recucle);
        mRecycleView.setNestedScrollingEnabled(false);
        mRecycleView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mRecycleView.setItemAnimator(new DefaultItemAnimator());
        // The listener treats positions below ids.size() as built-in cells and position
        // paths.size() + ids.size() as the add cell.
        mAdapter = new ThemeRecyAdapter(getActivity(), paths, ids, isActionMode);
        mRecycleView.setAdapter(mAdapter);
        mAdapter.setOnItemListener(new ThemeRecyAdapter.onItemClickListener() {
            @Override
            public void onClick(View view, int positin, View actionView, boolean isShow) {
                if (isActionMode) {
                    // With one id and three paths, positions 0 and 4 are only logged, and
                    // positions 1 to 3 go to setModeLists.
                    if (positin < ids.size() || positin == paths.size() + ids.size()) {
                        Log.e("positin", "" + paths.size() + ids.size());
                    } else {
                        mAdapter.setModeLists(positin);
                    }
                } else {
                    // Outside action mode, the add cell opens the source picker and any other cell
                    // opens GallayActivity at that position, with its result coming back as
                    // REQUESTCode.
                    if (positin == paths.size() + ids.size()) {
                        showModePop();
                    } else {
                        AppLockApplication.mIsStartActivity = true;
                        Intent i = new Intent(getActivity(), GallayActivity.class);
                        i.putExtra(GallayActivity.POSITION, positin);
                        i.putExtra(GallayActivity.SIZE, mAdapter.getsize());
                        i.putStringArrayListExtra(GallayActivity.LISTPATHS, paths);
                        i.putIntegerArrayListExtra(GallayActivity.IDS, ids);
                        startActivityForResult(i, REQUESTCode);
                    }
                }


            }

            @Override
            public void onLongClick(View view, int positin) {
                AppCompatActivity activity;
                if (AppLockApplication.isPad(getActivity())) {
                    activity = (MainActivity) getActivity();
                } else {
                    activity = (MainActivitys) getActivity();
                }
                // The host is cast as in the dialog handler, and the returned mode is kept so
                // onPause can finish it.
                mActionMode = activity.startSupportActionMode(mDeleteMode);
            }
        });
    }


    /**
     * The callback keeps isActionMode in step with the mode; onPrepareActionMode returns false
     * because the menu never changes after creation.
     */
    ActionMode.Callback mDeleteMode = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.actionmode, menu);
            isActionMode = true;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean have = false;
            // Only the delete item deletes marked items and returns true; both branches finish the
            // mode, which runs onDestroyActionMode and clears the adapter's marks.
            if (item.getItemId() == R.id.modeid) {
                mAdapter.DeletesItems();
                have = true;
                mode.finish();
                isActionMode = false;
            } else {
                mode.finish();
                isActionMode = false;
            }
            return have;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            isActionMode = false;
            mAdapter.clearMode();
        }
    };

    @Override
    public void onPause() {
        // Ends any open action mode when the fragment pauses.
        if (mActionMode != null) {
            mActionMode.finish();
        }
        super.onPause();
    }

    //显示弹窗
    private void showModePop() {

        // Relies on theme_dialog's root being a LinearLayout in which child 0 starts the gallery
        // and child 2 starts the camera; reordering that layout changes which action runs.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.theme_dialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(view).create();
        alertDialog.show();
        ((LinearLayout) view).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                gallery();
            }
        });
        ((LinearLayout) view).getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                camera();
            }
        });
    }


    public void gallery() {
        // mIsStartActivity is set to true before each outside activity launch and again at the
        // start of onActivityResult.
        AppLockApplication.mIsStartActivity = true;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);

    }

    /**
     * A read-only mount does not equal MEDIA_MOUNTED, so it counts as no card.
     */
    private boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    private File tempFile;

    public void camera() {
        AppLockApplication.mIsStartActivity = true;
        // 激活相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (hasSdcard()) {
            // The fixed name lets onActivityResult find the capture without result data; only the
            // parent directory is created, and the camera writes the file.
            tempFile = new File(FILE_NAME_BIG,
                    PHOTONAME);
            if (!tempFile.exists()) {
                File vDirPath = tempFile.getParentFile();
                vDirPath.mkdirs();
            }
            // Without a card no EXTRA_OUTPUT is set, and onActivityResult then reports no card
            // instead of cropping.
            Uri uri = Uri.fromFile(tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
    }


    /**
     * getW returns the shorter screen side and getH the longer, so the crop is portrait in either
     * orientation: a 1920x1080 landscape screen gives 1080 and 1920.
     */
    public int getW() {
        DisplayMetrics dm = new DisplayMetrics();
        //取得窗口属性
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //窗口的宽度
        int pxW;
        if (dm.widthPixels > dm.heightPixels) {
            pxW = dm.heightPixels;
        } else {
            pxW = dm.widthPixels;
        }
        return pxW;
    }

    public int getH() {
        DisplayMetrics dm = new DisplayMetrics();
        //取得窗口属性
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //窗口的高度
        int pxH;
        if (dm.widthPixels > dm.heightPixels) {
            pxH = dm.widthPixels;
        } else {
            pxH = dm.heightPixels;
        }
        return pxH;
    }

    private Uri mUri;
    private File tempFileCut;

    private void crop(Uri uri) {
        AppLockApplication.mIsStartActivity = true;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", getW());
        intent.putExtra("aspectY", getH());
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", getW());
        intent.putExtra("outputY", getH());
        intent.putExtra("scale", true);
        File temp = new File(FILE_NAME);
        if (!temp.exists()) {
            temp.mkdirs();
        }
        // The millisecond name keeps each crop distinct and keeps initPaths' sort chronological;
        // the field lets onActivityResult add it after the crop returns.
        tempFileCut = new File(FILE_NAME + Calendar.getInstance().getTimeInMillis() + ".jpg");
        Uri imgUri = Uri.fromFile(tempFileCut);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        // The crop is read from the output file, not from intent extras.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scaleUpIfNeeded", true);

        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLockApplication.mIsStartActivity = true;
        // Not part of the else-if chain below. PREMISSION_REQUEST_CODE matches none of those
        // branches, so only this block runs for it.
        if (requestCode == PREMISSION_REQUEST_CODE) {
            PrefUtils.setMyOwen(getContext(),false);
            CheckPremission();
        }

        // Only notifies the adapter; paths and ids are not reloaded from disk here.
        if (requestCode == REQUESTCode && resultCode == RESULTCode) {
            mAdapter.notifyDataSetChanged();
        } else if (requestCode == PHOTO_REQUEST_GALLERY) {
            //如果是图库选择图片
            if (data != null) {
                // 得到图片的 Uri
                mUri = data.getData();
                if (mUri != null) {
                    crop(mUri);
                } else {
                    Toast.makeText(getActivity(), "选取失败", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == PHOTO_REQUEST_CAREMA) {
            // A cancelled capture passes the result to super and stops without cropping.
            if (Activity.RESULT_OK != resultCode) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            // 判断存储卡是否可用
            if (hasSdcard()) {
                File f = new File(FILE_NAME_BIG,
                        PHOTONAME);
                if (f.exists()) {
                    mUri = Uri.fromFile(f);
                    crop(mUri);
                } else {
                    Toast.makeText(getActivity(), "拍照失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "无SD卡", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PHOTO_REQUEST_CUT) {
            // A cancelled crop adds nothing to paths.
            if (Activity.RESULT_OK != resultCode) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            if (tempFileCut != null) {
                // Appends without re-sorting; because the name is the current time, it still falls
                // after the earlier crops.
                paths.add(tempFileCut.getAbsolutePath());
                mAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // Logs the flag, then clears it so it does not remain set after the view is gone.
        Log.e("界面销毁........",PrefUtils.IsMyOwen(getContext())+"");
        PrefUtils.setMyOwen(getContext(),false);
        super.onDestroyView();
    }


}
