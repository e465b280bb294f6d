/*
 * Names each new thread "BackgroundTask #n", counting from 1; the AtomicInteger keeps the numbers
 * distinct when threads are made concurrently.
 */
package com.talrelor.ad.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 创建带编号名称的工作线程：BackgroundTask #1、#2……
 */
final class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger mCount = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "BackgroundTask #" + mCount.getAndIncrement());
    }
}
