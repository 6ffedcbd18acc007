/*
 * Fills the shared JaProperty map with Nacos connection settings during startup, then mirrors them
 * onto Spring Cloud Nacos keys. addAndCover first sets the project.name system property, then
 * takes ja.nacos.* values from environment variables. Next it reads a local nacos/{env}.properties
 * resource, but only if no server address is set yet. Last, if the Nacos naming class is found, it
 * copies the address and credentials to spring.cloud.nacos.*. Order matters: the environment step
 * runs first, so a server address set there makes the local file step skip itself.
 */
package com.galritor.agile.middleware.nacos;

import com.galritor.agile.framework.core.config.JaEnvProperty;
import com.galritor.agile.framework.core.config.JaPrePropertyHandler;
import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.config.processor.JaPropertiesProcessor;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.core.util.datastructure.JaCollectionUtil;
import com.galritor.agile.framework.core.util.reflect.clazz.JaClassUtil;
import com.galritor.agile.middleware.nacos.config.meta.JaNacosConstants;

import java.util.Properties;

public class JaNacosPrePropertyHandler implements JaPrePropertyHandler {


    @Override
    public void addAndCover() {
        try {
            //全局设置
            System.setProperty("project.name", JaEnvProperty.getApplicationName());
            //获取一遍ENV中的，覆盖线程安全缓存中的
            loadPropertiesByEnv();

            // 如果没有ENV，则读取本地配置
            // ------------------------------------------------------------------------------
            loadPropertiesByLocal();
            // 如果存在discovery，进行特殊配置的处理
            // ------------------------------------------------------------------------------
            wrapDiscovery();
        } catch (Throwable t) {
            // Any failure is only logged, so startup goes on with whatever properties were loaded
            // before the error.
            JaLog.error("nacos config init error", t);
        }
    }

    @Override
    public int order() {
        return -100;
    }

    /**
     * 读取本地资源中的环境配置
     */
    public static void loadPropertiesByLocal(String... env) {
        //线上一旦走ENV逻辑，就不用再走本地逻辑了
        if (JaStringUtil.isEmpty(JaProperty.get(JaNacosConstants.KeyServerAddr))) {
            // 读取当前指向文件，nacos/{env}.properties
            String path = String.format("nacos/%s.properties", JaCollectionUtil.isEmpty(env) ? JaEnvProperty.getEnv() : env[0]);
            // With no argument and an env of "dev", this reads nacos/dev.properties; a passed
            // env[0] replaces the current env, and any later arguments are ignored.
            Properties propertyMap = JaPropertiesProcessor.readByResources(path);
            if (null != propertyMap) {
                // Keys are stored as strings and values as they are, replacing any entries already
                // in the map.
                propertyMap.forEach((k, v) -> JaProperty.getPropertyMap().put(k.toString(), v));
            } else {
                JaLog.warn("nacos loadPropertiesByLocal empty");
            }
        }
    }

    public static void loadPropertiesByEnv() {
        //线上一旦走ENV逻辑，就不用再走本地逻辑了
        if (JaStringUtil.isSafeNotEmpty(System.getenv(JaNacosConstants.KeyServerAddr))) {
            // The environment variable names are the dotted keys themselves, so all five KeyArray
            // entries are read whenever the server address variable is non-empty.
            for (String key : JaNacosConstants.KeyArray) {
                JaProperty.getPropertyMap().put(key, System.getenv(key));
            }
        }
    }

    /**
     * 存在nacos naming时，将ja.nacos配置映射到spring.cloud.nacos配置
     */
    private void wrapDiscovery() {
        // The mapping runs only when the naming client class is reported present and a server
        // address is already known.
        if (JaClassUtil.hashClass("com.alibaba.nacos.api.naming.NamingService")) {
            //如果discovery有配置的话，则进行覆盖处理
            if (JaStringUtil.isSafeNotEmpty(JaProperty.get(JaNacosConstants.KeyServerAddr))) {
                addAndCover("spring.cloud.nacos.server-addr", JaProperty.get(JaNacosConstants.KeyServerAddr));
                addAndCover("spring.cloud.nacos.username", JaProperty.get(JaNacosConstants.KeyUsername));
                addAndCover("spring.cloud.nacos.password", JaProperty.get(JaNacosConstants.KeyPassword));
            }
        }
    }


}
