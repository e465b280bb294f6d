/*
 * Manages the files listed from FileUtils.getHiddenFile() in a two-column grid driven by
 * PhotoAdapter. The activity's floating button adds pictures through ChoicePictureAvtivity, a tap
 * opens PhotoGallay at that position, and a contextual action mode, started by a long press or the
 * edit menu item, lets the user select files to delete or move out through HideTask. On Android M
 * and later, onCreate first checks write permission. Without it, a dialog sends the user to the
 * app's system settings, and the check reruns when that screen returns. PrefUtils.setMyOwen is set
 * true while that dialog is shown and false once it is answered, when the settings screen returns,
 * or when the view is destroyed.
 */
package com.WeldeTec.WhatsAppLock.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.Security.AlerDialogUtils;
import com.WeldeTec.WhatsAppLock.Security.EncryptionHelper;
import com.WeldeTec.WhatsAppLock.Security.FileUtils;
import com.WeldeTec.WhatsAppLock.Security.HideTask;
import com.WeldeTec.WhatsAppLock.Security.RecycleClickListener;
import com.WeldeTec.WhatsAppLock.activities.ChoicePictureAvtivity;
import com.WeldeTec.WhatsAppLock.activities.MainActivity;
import com.WeldeTec.WhatsAppLock.activities.MainActivitys;
import com.WeldeTec.WhatsAppLock.activities.PhotoGallay;
import com.WeldeTec.WhatsAppLock.adapter.PhotoAdapter;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;
import com.WeldeTec.WhatsAppLock.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 图片管理：长按多选后删除，或移出到另一个目录
 */
public class PhotoFragment extends Fragment {

    private RecyclerView recyclerView;
    private AlertDialog alertDialog;
    private PhotoAdapter mPhotoAdapter;
    private List<File> mFiles;
    private ImageView mEmptyImg;
    private FloatingActionButton fabBtn;
    private ActionMode mActionMode;
    private MenuItem editMenu;
    /**
     * REQUEST_CODE and RESULT_CODE form the pair for the ChoicePictureAvtivity round trip; only
     * that exact pair refreshes the grid in onActivityResult.
     */
    public static final int REQUEST_CODE = 123;
    public static final int RESULT_CODE = 321;
    /**
     * Marks the return from PhotoGallay; onActivityResult refreshes on that request code whatever
     * the result code is.
     */
    public static final int REQUEST_CODE_PHOTO = 1231;
    public static final int RESULT_CODE_PHOTO = 3211;
    private final static int PREMISSION_REQUEST_CODE = 7;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created before the adapter is built in onCreateView, so the adapter gets a non-null list
        // even when permission is missing and initdata has not run.
        mFiles       = new ArrayList<>();
        // Below M there is no runtime check and the files load at once. On M and later, initDialog
        // must come before CheckProssion, because showDialog uses alertDialog.
        if (SystemUtils.isM()) {
            initDialog();
            CheckProssion();
        } else {
            initdata();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.phtoto_fram, null);
        mEmptyImg    = (ImageView) v.findViewById(R.id.photo_empty_view);
        // Both callbacks cast the host to MainActivitys, so that activity is a precondition.
        // editMenu is checked for null because the adapter can report before onCreateOptionsMenu
        // has run.
        mPhotoAdapter = new PhotoAdapter(getActivity(), new PhotoAdapter.onItemsNullListener() {
            @Override
            public void onNull() {
                mEmptyImg.setVisibility(View.VISIBLE);
                ((MainActivitys) getActivity()).appBarLayout.setExpanded(true);
                ((MainActivitys) getActivity()).setAppBarFlag(false);
                if (editMenu != null){
                    editMenu.setVisible(false);
                }
            }

            @Override
            public void onNotNull() {
                mEmptyImg.setVisibility(View.GONE);
                ((MainActivitys) getActivity()).setAppBarFlag(true);
                if (editMenu != null){
                    editMenu.setVisible(true);
                }
            }
        }, mFiles);

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mPhotoAdapter);
        // The floating button belongs to the activity layout, not to this fragment's view, so it
        // is looked up through getActivity().
        fabBtn = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        fabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), ChoicePictureAvtivity.class), REQUEST_CODE);
            }
        });
        return v;
    }

    private void CheckProssion(){
        if (!SystemUtils.isPromissionWrite(getContext())){
            showDialog(getString(R.string.noPhotoWrite));
        } else {
            initdata();
        }
    }

    private void initDialog(){
        // The dialog is not cancelable, so the user must pick a button. The positive button opens
        // this app's system details page and expects PREMISSION_REQUEST_CODE back. The negative
        // button clears the flag and switches to the app list, through MainActivity on a pad and
        // MainActivitys otherwise.
        alertDialog = new AlertDialog.Builder(getContext()).setTitle(getString(R.string.androidLwarning))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.submit_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        Uri      uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, PREMISSION_REQUEST_CODE);
                    }
                })
                .setNegativeButton(getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrefUtils.setMyOwen(getContext(), false);
                        dialog.dismiss();
                        if (AppLockApplication.isPad(getContext())) {
                            ((MainActivity) getActivity()).goAppListFragment();
                        } else {
                            ((MainActivitys) getActivity()).goAppListFragment();
                        }
                    }
                })
                .create();


    }

    private void initdata(){
        // File.listFiles returns null when the path is not a readable directory; mFiles then keeps
        // its current list.
        if (FileUtils.getHiddenFile().listFiles() != null){
            mFiles = new ArrayList<>(Arrays.asList(FileUtils.getHiddenFile().listFiles()));
        }
        // The adapter is still null when this runs from onCreate, before onCreateView; in that
        // case only mFiles is loaded.
        if (mPhotoAdapter != null){
          mPhotoAdapter.refresh();
        }
    }

    public void showDialog(String content) {
        PrefUtils.setMyOwen(getContext(), true);
        alertDialog.setMessage(content);
        alertDialog.show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A tap depends on isMode: outside the action mode it opens PhotoGallay at the tapped
        // position, and inside it passes the position to selectItem. A long press starts the
        // action mode first and then selects the item.
        mPhotoAdapter.setmListener(new RecycleClickListener.ClickAndLong() {
            @Override
            public void onClick(View view, int positin) {
                if (!isMode) {
                    startActivityForResult(new Intent(getActivity(), PhotoGallay.class).putExtra(PhotoGallay.PHOTOPOSITION, positin), REQUEST_CODE_PHOTO);
                } else {
                mPhotoAdapter.selectItem(positin);
                }
            }

            @Override
            public void onLongClick(View view, int positin) {
                 mActionMode = ((AppCompatActivity)getActivity())
                        .startSupportActionMode(mActiomMode);
                mPhotoAdapter.selectItem(positin);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("onActivityResult","resultCode:" + resultCode + requestCode);
        // Returning from the settings screen clears the flag and reruns the permission check,
        // which shows the dialog again if write access is still missing.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE){
            Log.e("ok","result");
            mPhotoAdapter.refresh();
        } else if (requestCode == REQUEST_CODE_PHOTO){
            mPhotoAdapter.refresh();
        } else if (requestCode == PREMISSION_REQUEST_CODE){
            PrefUtils.setMyOwen(getContext(), false);
            CheckProssion();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode. It decides what a tap does and
     * guards each mActionMode.finish call.
     */
    private boolean isMode = false;
    private ActionMode.Callback    mActiomMode  = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            getActivity().getMenuInflater().inflate(R.menu.photo_mode, menu);
            isMode = true;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false tells the framework that nothing in the menu needs updating.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.photo_hide:
                    // Moving out asks for confirmation and then runs startTask; the negative
                    // listener is empty.
                    AlerDialogUtils.alerDialogUtils(getActivity()).setPositiveTitle(getString(R.string.good)).init(getActivity(), getString(R.string.remove_photo_title), getString(R.string.remove_photo_content),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startTask();
                                }
                            }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    break;
                case R.id.photo_delted:
                    AlerDialogUtils.alerDialogUtils(getActivity()).setPositiveTitle(getString(R.string.delete)).init(getActivity(), getString(R.string.delete_photo), getString(R.string.delete_content), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each selected File is deleted without checking the result. Then the
                            // selection is cleared, the adapter refreshed, and the action mode
                            // closed if it is still open.
                            for (File path : mPhotoAdapter.getSelectedArray()){
                                path.delete();
                            }
                            dialog.dismiss();
                            mPhotoAdapter.clearAll();
                            mPhotoAdapter.refresh();
                            if (isMode) {
                                mActionMode.finish();
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    break;
                case R.id.photo_addall:
                    mPhotoAdapter.setAll();
                    break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Runs however the mode ends, whether by a finish call or by the user closing it, so
            // the selection and isMode are always reset together.
            actionMode.finish();
            mPhotoAdapter.clearAll();
            isMode = false;
        }
    };

    public void startTask(){
        // Captured as final so the callback removes exactly the files that were selected when the
        // task started.
        final List<File> mSeltedFile = mPhotoAdapter.getSelectedArray();
        HideTask task = new HideTask(getActivity(),null,mSeltedFile,false,true);
        task.setListener(new HideTask.TaskLisener() {
            @Override
            public void onSuccess(String[] pahts) {
                Log.e("success", mSeltedFile + String.valueOf(mSeltedFile.size()) + pahts);
                EncryptionHelper.rescanFiles(getActivity(), pahts);
                for (int i = 0; i < mSeltedFile.size(); i++) {
                    mPhotoAdapter.remove(mSeltedFile.get(i));
                }
                if (isMode) {
                    mActionMode.finish();
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e("error", String.valueOf(e));
            }
        });
        task.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
       editMenu = menu.findItem(R.id.ab_edit);
        // Reads mEmptyImg, so the view must already exist. The edit item is hidden while the empty
        // image shows and visible once it is GONE.
        if (mEmptyImg.getVisibility() != View.GONE) {
            editMenu.setVisible(false);
        }else {
            editMenu.setVisible(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ab_edit) {
            // The edit item opens the action mode with nothing selected yet, unlike a long press,
            // which selects the pressed item.
            mActionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(mActiomMode);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Log.e("界面销毁........",String.valueOf(PrefUtils.IsMyOwen(getContext())));
        // Clears the flag when the view is torn down, so a true value set by showDialog does not
        // outlast this screen.
        PrefUtils.setMyOwen (getContext(), false);
        super.onDestroyView();

    }
}
