package com.galritor.agile.biz.drarenor.config;

import com.galritor.agile.framework.core.config.JaEnvPropertyHandler;
import com.galritor.agile.framework.core.config.JaProperty;

/**
 * Turns off the framework's logback usage before other environment properties are applied.
 */
public class DapLogbackEnvPropertyHandler implements JaEnvPropertyHandler {

    @Override
    public void addAndCover() {
        // Replaces any earlier value for this key with a Boolean false.
        JaProperty.getPropertyMap().put("ja.log.use.logback", false);
    }

    @Override
    public int order() {
        // Changing this value changes when this override runs relative to other handlers.
        return -10;
    }

}
