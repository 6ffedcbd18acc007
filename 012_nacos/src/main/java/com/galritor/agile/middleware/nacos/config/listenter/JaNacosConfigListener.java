package com.galritor.agile.middleware.nacos.config.listenter;

import com.alibaba.nacos.api.config.listener.Listener;
import com.galritor.agile.framework.core.util.concurrent.JaThreadPool;

import java.util.concurrent.Executor;

/**
 * Nacos config listener whose callbacks run on the shared thread pool.
 */
public interface JaNacosConfigListener extends Listener {

    /**
     * Nacos hands receiveConfigInfo to this executor, so handlers share the pool with other tasks.
     */
    default Executor getExecutor() {
        return JaThreadPool.getExecutorService();
    }

}
