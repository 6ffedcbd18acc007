/*
 * Gathers futures from the shared JaThreadPool: each add submits its task at once, and get waits
 * on them one by one, returning results in add order.
 */
package com.galritor.agile.framework.core.util.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import lombok.SneakyThrows;

/**
 * Runs callables concurrently on the shared pool; get returns their results in the order added.
 */
public class JaConcurrentSubmit<T> {

    private final List<Future<T>> futures = new ArrayList<>();

    private JaConcurrentSubmit() {
    }

    public static <T> JaConcurrentSubmit<T> build() {
        return new JaConcurrentSubmit<>();
    }

    public JaConcurrentSubmit<T> add(Callable<T> task) {
        futures.add(JaThreadPool.submit(task));
        return this;
    }

    /**
     * The first failing future's ExecutionException escapes unchecked through SneakyThrows and the
     * results gathered so far are dropped.
     */
    @SneakyThrows
    public List<T> get() {
        List<T> results = new ArrayList<>(futures.size());
        for (Future<T> future : futures) {
            results.add(future.get());
        }
        return results;
    }
}
