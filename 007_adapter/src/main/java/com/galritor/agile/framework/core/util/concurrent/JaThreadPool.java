package com.galritor.agile.framework.core.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The framework's shared pool of daemon threads; it grows with demand, so tasks that wait on other
 * tasks of the pool do not starve.
 */
public class JaThreadPool {

    private static final AtomicInteger threadNumber = new AtomicInteger();

    private static final ExecutorService executorService = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ja-pool-" + threadNumber.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    private JaThreadPool() {
    }

    public static ExecutorService getExecutorService() {
        return executorService;
    }

    public static <T> Future<T> submit(Callable<T> task) {
        return executorService.submit(task);
    }

    public static Future<?> submit(Runnable task) {
        return executorService.submit(task);
    }

    public static void execute(Runnable task) {
        executorService.execute(task);
    }
}
