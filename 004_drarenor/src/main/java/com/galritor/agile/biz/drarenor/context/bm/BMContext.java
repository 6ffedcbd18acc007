/*
 * Holds a per-thread BMContextEntity behind a lazily built singleton.
 */
package com.galritor.agile.biz.drarenor.context.bm;

/**
 * The thread's BM context; null where none is set.
 */
public class BMContext {

    private final ThreadLocal<BMContextEntity> context = new ThreadLocal<>();

    private BMContext() {
    }

    public static BMContext getInstance() {
        // The holder class loads only on first call, and class loading builds the instance once.
        return Instance.instance;
    }

    public BMContextEntity get() {
        return context.get();
    }

    private static class Instance {
        private static final BMContext instance = new BMContext();
    }
}
