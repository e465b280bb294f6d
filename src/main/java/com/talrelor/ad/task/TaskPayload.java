/*
 * Pairs a task with the values that one message carries for it; data holds the varargs exactly as
 * passed.
 */
package com.talrelor.ad.task;

/**
 * TaskHandler 消息携带的数据：发出消息的任务及其结果或进度值。
 */
final class TaskPayload {
    final BackgroundTask task;
    final Object[] data;

    TaskPayload(BackgroundTask task, Object... data) {
        this.task = task;
        this.data = data;
    }
}
