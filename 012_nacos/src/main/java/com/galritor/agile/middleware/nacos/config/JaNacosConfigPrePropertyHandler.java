/*
 * Pre-processing hook that runs the same Nacos property merge as the post handler.
 */
package com.galritor.agile.middleware.nacos.config;

import com.galritor.agile.framework.core.config.JaEnvProperty;
import com.galritor.agile.framework.core.config.JaPrePropertyHandler;

/**
 * nacos 配置前处理器
 */
public class JaNacosConfigPrePropertyHandler implements JaPrePropertyHandler {

    @Override
    public void addAndCover() {
        // Runs only when priorityCenter() is false; when it is true the post handler does the
        // merge instead.
        if (!JaEnvProperty.priorityCenter()) {
            JaNacosConfigPropertyHandler.addAndCover();
        }
    }
}
