/*
 * Runs either the encryption of a list of FileInfo items or the decryption of a list of Files on a
 * background thread, chosen by isHide, while a non-cancelable dialog can show progress.
 * onPreExecute builds the dialog and the UPdateListener, doInBackground hands that listener to
 * EncryptionHelper, and onPostExecute closes the dialog and reports the resulting paths or the
 * caught exception to the TaskLisener. setListener must be called before the task finishes, and
 * the context must be an AppCompatActivity because progress text is posted through runOnUiThread.
 */
package com.WeldeTec.WhatsAppLock.Security;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.R;

import java.io.File;
import java.util.List;

public class HideTask extends AsyncTask<String[], Integer, String[]> {

    private Context mContext;
    private List<FileInfo> mlists;
    private ProgressBar mProgress;
    private AlertDialog dialog;
    private TextView mProgressTv;
    private TextView mPahtsName;
    private List<File> mFilelists;
    private boolean isHide = false;// 隐藏或解密
    private Exception e;
    private TaskLisener mListener;
    private boolean isShowProgress=true;

    /*
    * mlists 隐藏参数
    * mFilelists 解密参数
    * */
    public HideTask(Context context,List<FileInfo> mlists, List<File> mFilelists, boolean isHide,boolean showProgress){
        // Only the list matching isHide is used, mlists for hiding and mFilelists for decrypting,
        // so the other may be null.
        this.mContext=context;
        this.mlists=mlists;
        this.mFilelists=mFilelists;
        this.isShowProgress=showProgress;
        this.isHide=isHide;
        Log.e("mlists", mlists+":"+mFilelists);
    }
    /*
    * set listener action
    * */
    public void setListener(TaskLisener mListener) {
        this.mListener = mListener;
    }

    @Override
    protected void onPreExecute() {
        View view=LayoutInflater.from(mContext).inflate(R.layout.photo_progress,null);
        mPahtsName = (TextView) view.findViewById(R.id.photo_pahts);
        mProgressTv = (TextView) view.findViewById(R.id.photo_progress_title);
        mProgress = (ProgressBar) view.findViewById(R.id.photo_progress);
        dialog=new AlertDialog.Builder(mContext).setCancelable(false).setView(view).create();

        // When showProgress is false the dialog is still built and later dismissed but never
        // shown.
        if (isShowProgress){
            dialog.show();
        }
        // Built here so it exists before doInBackground passes it on; setMax and setProgress run
        // on whatever thread calls getProgress, while the two TextViews are updated through
        // runOnUiThread.
        mUPdateListener = new UPdateListener() {
            @Override
            public void getProgress(final int all, final int current, final String path) {
                mProgress.setMax(all);
                mProgress.setProgress(current);
                ((AppCompatActivity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressTv.setText(current + "/" + all);
                        mPahtsName.setText(path);
                    }
                });
                Log.e("showpro",path+":"+current+":"+all);
            }
        };

    }

    private UPdateListener mUPdateListener;
    @Override
    protected String[] doInBackground(String[]... params) {
        // The params array is never read; the work depends only on the constructor arguments.
        String[] strings=null;
        if (isHide) {
            // A thrown exception is kept in e, and onPostExecute reports it to onError.
            strings=new String[0];
            try {
                strings = EncryptionHelper.cryptoEncrypt(mlists, mUPdateListener);
            } catch (Exception e) {
                this.e=e;
            }
        }
        if (!isHide) {
            strings=new String[0];
            try {
                strings = EncryptionHelper.cryptoDecrypt(mFilelists, mUPdateListener);
            } catch (Exception e) {
                this.e=e;
            }
        }
        return strings;
    }

    /**
     * 更新进度显示
     */
    public interface UPdateListener{
        /**
         * all is the total, current the number done and paths the file being handled, e.g. 3 of 10
         * shows "3/10" beside that path.
         */
        public void getProgress(int all,int current,String paths);
    }

    @Override
    protected void onPostExecute(String[] strings) {
        dialog.dismiss();
        // A thrown exception reaches onError with it, and a null result with no exception reaches
        // onError with null.
        if (strings!=null && e==null) {
            mListener.onSuccess(strings);
        }else {
            mListener.onError(e);
        }
    }
    /*
    * 结果监听
    * */
    public interface TaskLisener{
        void onSuccess(String[] pahts);
        void onError(Exception e);
    }

}
