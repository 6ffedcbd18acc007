package com.galritor.agile.framework.core.config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Callbacks run when the property map changes: the business ones first, then the common ones.
 */
public class JaPropertyListener {

    private static final List<Runnable> bizListeners = new CopyOnWriteArrayList<>();

    private static final List<Runnable> commonListeners = new CopyOnWriteArrayList<>();

    private JaPropertyListener() {
    }

    /**
     * Registers the listener and runs it once at once, so it reads the current values.
     */
    public static void addAndRunCommonListener(Runnable listener) {
        commonListeners.add(listener);
        listener.run();
    }

    public static void executeBizListener() {
        bizListeners.forEach(Runnable::run);
    }

    public static void executeCommonListener() {
        commonListeners.forEach(Runnable::run);
    }
}
