/*
 * Sets the property values needed to start Apollo configuration loading, then, when a Nacos config
 * service exists, loads "apollo.yml" from the common Nacos namespace into the properties. Any
 * error is logged rather than thrown. order() returns 10, which places it between the environment
 * handler (-10) and the post handler (50).
 */
package com.galritor.agile.biz.drarenor.config.center;

import com.galritor.agile.biz.drarenor.util.DwNacosUtil;
import com.galritor.agile.framework.core.config.JaCenterPropertyHandler;
import com.galritor.agile.framework.core.config.JaEnvProperty;
import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.middleware.nacos.config.JaNacosConfigPropertiesProcessor;
import com.galritor.agile.middleware.nacos.config.JaNacosConfigService;

public class DwApolloPropertyHandler implements JaCenterPropertyHandler {
    @Override
    public void addAndCover() {
        // Catching Throwable means a Nacos or YAML failure only logs and leaves the values already
        // put in place.
        try {
            //app.id
            JaProperty.getPropertyMap().put("app.id", JaEnvProperty.getApplicationName());
            //cluster
            JaProperty.getPropertyMap().put("apollo.cluster", "2.2.12");
            //apollo
            JaProperty.getPropertyMap().put("apollo.bootstrap.enabled", "true");
            JaProperty.getPropertyMap().put("apollo.bootstrap.namespaces", "application");
            //apollo yaml config
            if (DwNacosUtil.isExistsJaNacosConfigService()) {
                JaNacosConfigService.loadYaml("apollo.yml", JaNacosConfigPropertiesProcessor.getNameSpaceCommon());
            }
        } catch (Throwable e) {
            JaLog.error("apollo nacos read error", e);
        }

    }

    @Override
    public int order() {
        return 10;
    }
}
