/*
 * Holds one JaCoreContextEntity per thread through a lazily built singleton; get creates the
 * entity on first use.
 */
package com.galritor.agile.framework.core.context.biz;

/**
 * The thread's core context.
 */
public class JaCoreContext {

    private final ThreadLocal<JaCoreContextEntity> context = ThreadLocal.withInitial(JaCoreContextEntity::new);

    private JaCoreContext() {
    }

    public static JaCoreContext getInstance() {
        return Instance.instance;
    }

    public JaCoreContextEntity get() {
        return context.get();
    }

    /**
     * Drops this thread's entity, so the next get on this thread starts with an empty one.
     */
    public void remove() {
        context.remove();
    }

    private static class Instance {
        private static final JaCoreContext instance = new JaCoreContext();
    }
}
