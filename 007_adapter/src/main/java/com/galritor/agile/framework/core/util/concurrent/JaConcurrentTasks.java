package com.galritor.agile.framework.core.util.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import lombok.SneakyThrows;

/**
 * Runs tasks concurrently on the shared pool; get waits for all of them and rethrows the first
 * failure.
 */
public class JaConcurrentTasks {

    private final List<Future<?>> futures = new ArrayList<>();

    private JaConcurrentTasks() {
    }

    public static JaConcurrentTasks build() {
        return new JaConcurrentTasks();
    }

    public JaConcurrentTasks add(Runnable task) {
        futures.add(JaThreadPool.submit(task));
        return this;
    }

    @SneakyThrows
    public void get() {
        for (Future<?> future : futures) {
            future.get();
        }
    }
}
