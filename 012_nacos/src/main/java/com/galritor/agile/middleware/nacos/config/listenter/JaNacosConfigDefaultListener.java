/*
 * Merges each received YAML config into the shared property map, then notifies business listeners
 * before common ones.
 */
package com.galritor.agile.middleware.nacos.config.listenter;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.config.JaPropertyListener;

public interface JaNacosConfigDefaultListener {

    JaNacosConfigYamlListener DefaultListener = (configInfo) -> {
        // putAll overwrites matching keys but keeps keys absent from configInfo, so removed
        // settings linger.
        JaProperty.getPropertyMap().putAll(configInfo);
        JaPropertyListener.executeBizListener();
        JaPropertyListener.executeCommonListener();
    };

}
