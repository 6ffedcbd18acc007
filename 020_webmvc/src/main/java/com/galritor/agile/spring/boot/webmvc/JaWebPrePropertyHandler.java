/*
 * Sets the springfox documentation switch in the shared property map from the local-environment
 * check, so the switch is on only when JaEnvProperty.isLocal() is true.
 */
package com.galritor.agile.spring.boot.webmvc;

import com.galritor.agile.framework.core.config.JaEnvProperty;
import com.galritor.agile.framework.core.config.JaPrePropertyHandler;
import com.galritor.agile.framework.core.config.JaProperty;

/**
 * web config
 */
public class JaWebPrePropertyHandler implements JaPrePropertyHandler {
    /**
     * Calling put with this key replaces any value already stored under it.
     */
    @Override
    public void addAndCover() {
        //swagger 的 enable 设置
        JaProperty.getPropertyMap().put("springfox.documentation.enabled", JaEnvProperty.isLocal());
    }
}
