package com.talrelor.ad.task;

/**
 * NetworkTask 分发给回调 Handler 的结果，作为 Message.obj 发送。
 */
public class ResultInfo {
    /**
     * 产生该结果的任务
     */
    public NetworkTask task;
    /**
     * 结果码，提示语见 NetworkTask.mMessages
     */
    public int code;
    /**
     * 结果提示语
     */
    public String message;
}
