package com.talrelor.ad.task;

/**
 * 任务状态。一个任务依次经过 PENDING、RUNNING、FINISHED，每个状态最多一次。
 */
enum TaskStatus {
    /**
     * 尚未执行
     */
    PENDING,
    /**
     * execute() 已调用，结果尚未送达
     */
    RUNNING,
    /**
     * 结果已在主线程处理完毕（已取消的任务跳过 onPostExecute）
     */
    FINISHED
}
