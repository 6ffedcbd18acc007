/*
 * Post-processing hook that runs the shared Nacos property merge.
 */
package com.galritor.agile.middleware.nacos.config;

import com.galritor.agile.framework.core.config.JaEnvProperty;
import com.galritor.agile.framework.core.config.JaPostPropertyHandler;

/**
 * nacos配置后处理器
 */
public class JaNacosConfigPostPropertyHandler implements JaPostPropertyHandler {

    @Override
    public void addAndCover() {
        // The pre handler tests the negated flag, so the merge runs from only one hook for a given
        // flag value.
        if (JaEnvProperty.priorityCenter()) {
            JaNacosConfigPropertyHandler.addAndCover();
        }
    }
}
