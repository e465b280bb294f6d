/*
 * Specializes BackgroundTask for request work: while the task runs it shows a ProgressDialog
 * through mUiHandler, and sendResponse turns a raw result into a Message for the caller's handler.
 * Subclasses put the work in runInBackground, because doInBackground is final, and implement
 * parseResponse. mMessages maps status codes to the texts placed in ResultInfo.
 */
package com.talrelor.ad.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import org.json.JSONException;

/**
 * NetworkTask 是网络后台任务的抽象实现，执行期间可显示进度对话框。
 * 子类实现 parseResponse(Message message, ResultInfo info, String entry) 进行结果处理，
 * 结果通过 sendResponse 分发，并经由回调 Handler 发送给调用方。
 * 失败等状态的提示信息见 mMessages。
 *
 */
public abstract class NetworkTask extends BackgroundTask {
    /**
     * Becomes message.what on each message sendResponse builds, letting the caller's handler tell
     * tasks apart.
     */
    protected int messageCode;
    /**
     * 对话框指示状态
     */
    protected ProgressDialog mProgressDialog = null;
    /**
     * 是否显示对话框标志
     */
    private boolean mShowDialog = false;
    /**
     * 上下文
     */
    protected Context mContext;
    protected HashMap mParams;
    protected String mMessage = "";
    protected Handler mCallbackHandler; //用户的回调该handler进行结果处理
    /**
     * Keys are autoboxed Integer codes; sendResponse reads back 101 and 102 for network and parse
     * failures.
     */
    public HashMap mMessages = new HashMap(); //成功通过key 200得到成功提示

    //用于显示和关闭进度对话框的handler
    protected Handler mUiHandler;

    /**
     * @param handler 处理界面的回调句柄
     * @param context 上下文
     */
    public NetworkTask(Context context, Handler handler) {
        mShowDialog = true;
        mCallbackHandler = handler;
        // The Handler and ProgressDialog are created here, so the task must be built on a thread
        // with a Looper, normally the UI thread.
        mUiHandler = new ProgressHandler(this);
        this.mContext = context;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mMessages.clear();
        mMessages.put(200, "成功");
        mMessages.put(400, "参数错误");
        mMessages.put(101, "您的网络出错啦！请检查网络是否连通");
        mMessages.put(102, "系统返回失败，请您稍后再试。");
    }

    @Override
    protected final Object doInBackground() {
        return runInBackground();
    }

    /**
     * 分发请求结果
     */
    public void sendResponse(int action, String string, String url) {
        Message message = new Message();
        message.what = messageCode;

        ResultInfo info = new ResultInfo();
        info.task = this;
        // Action 100 hands the response text to parseResponse, and 101 reports the network error
        // text. Other actions send nothing.
        switch (action) {
            case 100:
                // Here only a failure sends anything. Any exception from parseResponse becomes
                // code 102 with its text, sent to mCallbackHandler; on success, sending is left to
                // parseResponse.
                try {
                    parseResponse(message, info, string);
                } catch (Exception e) {
                    e.printStackTrace();
                    info.code = 102;
                    info.message = (String) mMessages.get(info.code);
                    message.obj = info;
                    mCallbackHandler.sendMessage(message);
                }
                break;
            case 101:
                try {
                    info.code = 101;
                    info.message = (String) mMessages.get(info.code);
                    message.obj = info;
                    mCallbackHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    info.code = 102;
                    info.message = (String) mMessages.get(info.code);
                    message.obj = info;
                    mCallbackHandler.sendMessage(message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 解析联网数据
     *
     * @param message 用于向外通知消息的消息
     * @param info    用于包装返回数据的消息
     * @param entry   接口返回的数据
     */
    protected abstract void parseResponse(Message message, ResultInfo info,
                                          String entry) throws JSONException;

    /**
     * 设置载入提示语
     *
     * @param message 提示语
     */
    public final void setMessage(CharSequence message) {
        // Sets the text of the dialog that onPreExecute asks mUiHandler to show.
        mProgressDialog.setMessage(message);
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (mShowDialog) {
            // Message 1 makes ProgressHandler dismiss the dialog. mShowDialog is set true by the
            // constructor, and no shown code clears it.
            mUiHandler.sendEmptyMessage(1);
        }
        super.onPostExecute(result);

    }

    /**
     * 设置操作参数
     */
    public void setParams(HashMap requestData) {
        this.mParams = requestData;
        // A null map is replaced by an empty one, so later reads of mParams need no null check.
        if (this.mParams == null) {
            this.mParams = new HashMap();
        }
    }

    @Override
    protected final void onPreExecute() {
        if (mShowDialog) {
            // Message 0 makes ProgressHandler show the dialog if it is not already showing;
            // execute calls this before submitting the work.
            mUiHandler.sendEmptyMessage(0);
        }
        super.onPreExecute();
    }

    /**
     * Default work does nothing and returns null; subclasses override this to do the request.
     */
    protected Integer runInBackground() {
        return null;
    }

}
