/*
 * Runs one-time startup work: it touches the core context singleton so that it gets created, then
 * loads the property handler extensions.
 */
package com.galritor.agile.framework.web.processor;

import com.galritor.agile.framework.core.config.JaPropertyHandler;
import com.galritor.agile.framework.core.context.biz.JaCoreContext;

/**
 * 工程初始化
 *
 */
public class JaWebStartProcessor {

    /**
     * 启动时执行
     */
    public static void start() {
        // 上下文初始化
        JaCoreContext.getInstance();
        JaPropertyHandler.Processor.loadSpi();
    }

}
