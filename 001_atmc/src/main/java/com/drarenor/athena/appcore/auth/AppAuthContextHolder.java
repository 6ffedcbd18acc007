package com.drarenor.athena.appcore.auth;

/**
 * Holds the {@link AppAuthContext} of the current thread. The request hook fills it per request;
 * listeners and jobs set the user themselves.
 */
public final class AppAuthContextHolder {

    private static final ThreadLocal<AppAuthContext> CONTEXT = ThreadLocal.withInitial(AppAuthContext::new);

    private AppAuthContextHolder() {
    }

    public static AppAuthContext getContext() {
        return CONTEXT.get();
    }

    public static void clearContext() {
        CONTEXT.remove();
    }
}
