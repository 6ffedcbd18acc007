package com.galritor.agile.framework.core.util;

public class JaShutdownHookUtil {

    private JaShutdownHookUtil() {
    }

    /**
     * Runs the hook, in a thread of that name, when the JVM shuts down.
     */
    public static void add(String name, Runnable hook) {
        Runtime.getRuntime().addShutdownHook(new Thread(hook, name));
    }
}
