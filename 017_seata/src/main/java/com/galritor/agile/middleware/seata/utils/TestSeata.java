/*
 * Binds a fixed XID on the main thread, then prints the XID that a pooled task reads.
 */
package com.galritor.agile.middleware.seata.utils;

import com.galritor.agile.framework.core.util.concurrent.JaThreadPool;

import io.seata.core.context.RootContext;

public class TestSeata {
    public static void main(String[] args) {
        RootContext.bind("ddd");
        // The printed value shows whether JaThreadPool carries the caller's RootContext binding
        // over to the worker thread.
        JaThreadPool.execute(()->{
            System.out.println(RootContext.getXID());
        });
    }
}
