/*
 * Copies every property of Apollo's default YAML namespace into the shared JaProperty map and then
 * registers the default change listener on that namespace's Config. The main method is a hand-run
 * example that sets environment values, fetches two namespaces, prints their property names and
 * keeps the process alive.
 */
package com.galritor.agile.middleware.apollo;

import com.ctrip.framework.apollo.Config;
import com.galritor.agile.framework.core.config.JaEnvProperty;
import com.galritor.agile.framework.core.config.JaPrePropertyHandler;
import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.util.datastructure.JaCollectionUtil;
import com.galritor.agile.middleware.apollo.meta.JaApolloConfigConstants;

import java.util.Set;
import java.util.concurrent.TimeUnit;

public class JaApolloPropertyHandler implements JaPrePropertyHandler {

    @Override
    public void addAndCover() {

        // 拉取apollo config
        Config config = JaApolloConfig.getConfig(
                JaApolloConfig.getConfigEntity(JaApolloConfigConstants.DefaultYmlNamespace));

        // 获取config property names
        Set<String> propertyNames = config.getPropertyNames();
        // An empty set only logs a warning; the listener below is still registered.
        if (JaCollectionUtil.isEmpty(propertyNames)) {

            JaLog.warn("apollo read config is empty");

        } else {

            // put overwrites any existing entry with the same key, so if the map holds a=x and
            // Apollo returns a=y, the map ends with a=y; a missing value is stored as "".
            propertyNames.forEach(
                    n -> JaProperty.getPropertyMap().put(n, config.getProperty(n, ""))
            );
        }

        // 注册变更监听器
        config.addChangeListener(JaApolloConfig.DefaultListener);
    }

    /**
     * example
     */
    public static void main(String[] args) throws InterruptedException {

        JaEnvProperty.getEntity().setEnv("aliyun-paas");
        JaEnvProperty.getEntity().setApplicationName("atmc");
        System.setProperty("JaVersion", "2.2.12");

        new JaApolloPropertyHandler();

        // This passes the app id "atmc" explicitly, while the call below passes only a namespace.
        Config config = JaApolloConfig
                .getConfig(JaApolloConfig.getConfigEntity("atmc", JaApolloConfigConstants.DefaultYmlNamespace));
        System.out.println(config.getPropertyNames());

        config.addChangeListener(JaApolloConfig.DefaultListener);

        config = JaApolloConfig
                .getConfig(JaApolloConfig.getConfigEntity("application.redis"));
        System.out.println(config.getPropertyNames());

        // Sleeping keeps the JVM running for an hour so the registered listener can receive
        // changes.
        TimeUnit.HOURS.sleep(1L);
    }
}
