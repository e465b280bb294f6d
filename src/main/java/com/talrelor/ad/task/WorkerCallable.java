package com.talrelor.ad.task;

import java.util.concurrent.Callable;

/**
 * 后台计算的 Callable，持有 execute() 传入的参数。
 */
abstract class WorkerCallable implements Callable<Object> {
    /**
     * execute() 的参数，在任务提交给执行器之前写入。
     */
    Object[] args;
}
