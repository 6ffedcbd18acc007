/*
 * Pulls the application's YAML configuration from a Nacos config server at startup and hands it to
 * the default listener. The server address, credentials and namespace are read from the property
 * map itself, so they must already be set there. Any failure is logged and swallowed, and the
 * method returns normally.
 */
package com.galritor.agile.middleware.nacos.config;

import com.alibaba.nacos.api.NacosFactory;
import com.alibaba.nacos.api.PropertyKeyConst;
import com.alibaba.nacos.api.common.Constants;
import com.alibaba.nacos.api.config.ConfigService;
import com.galritor.agile.framework.core.config.JaEnvProperty;
import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.middleware.nacos.config.listenter.JaNacosConfigDefaultListener;
import com.galritor.agile.middleware.nacos.config.meta.JaNacosConstants;

import java.util.Properties;

/**
 * Loads {application name}.yml of the application's namespace from the Nacos config service into the
 * property map and, unless ja.nacos.useListener is false, follows its changes.
 */
public class JaNacosConfigPropertyHandler {

    private JaNacosConfigPropertyHandler() {
    }

    public static void addAndCover() {
        // Skipped when config loading is turned off (it defaults to on) or no server address is
        // set.
        if (!JaProperty.getBoolean(JaNacosConstants.KeyConfigEnabled, true) || JaStringUtil.isSafeEmpty(JaProperty.get(JaNacosConstants.KeyServerAddr))) {
            return;
        }
        try {
            Properties properties = new Properties();
            properties.put(PropertyKeyConst.SERVER_ADDR, JaProperty.get(JaNacosConstants.KeyServerAddr));
            properties.put(PropertyKeyConst.USERNAME, JaProperty.get(JaNacosConstants.KeyUsername, ""));
            properties.put(PropertyKeyConst.PASSWORD, JaProperty.get(JaNacosConstants.KeyPassword, ""));
            properties.put(PropertyKeyConst.NAMESPACE, JaProperty.get(JaNacosConstants.KeyNameSpaceApplication, ""));
            ConfigService configService = NacosFactory.createConfigService(properties);
            String dataId = JaEnvProperty.getApplicationName() + ".yml";
            // Waits at most 5000 ms for the first read; reading and listening both use the default
            // group.
            String content = configService.getConfig(dataId, Constants.DEFAULT_GROUP, 5000L);
            if (JaStringUtil.isSafeNotEmpty(content)) {
                // The initial content goes through the same listener that later handles pushed
                // changes, so both paths apply it the same way.
                JaNacosConfigDefaultListener.DefaultListener.receiveConfigInfo(content);
            }
            if (JaProperty.getBoolean(JaNacosConstants.KeyUseListener, true)) {
                configService.addListener(dataId, Constants.DEFAULT_GROUP, JaNacosConfigDefaultListener.DefaultListener);
            }
        } catch (Throwable t) {
            // Catches Throwable, so even errors from the client library do not abort startup.
            JaLog.error("nacos config load error", t);
        }
    }
}
