/*
 * Keeps one shared NacosDiscoveryProperties instance, set from outside through the static setter.
 * createByCurrent returns a deep copy of it with only the service name changed, so per-service
 * properties never change the shared instance. It returns null until the setter has been called.
 */
package com.galritor.agile.middleware.nacos.discovery;

import com.alibaba.cloud.nacos.NacosDiscoveryProperties;
import com.galritor.agile.framework.core.util.reflect.bean.copy.JaBeanCopy;

public class JaNacosDiscoveryPropertiesProcessor {

    private static NacosDiscoveryProperties nacosDiscoveryProperties;

    private JaNacosDiscoveryPropertiesProcessor() {

    }

    public static NacosDiscoveryProperties getNacosDiscoveryProperties() {
        return nacosDiscoveryProperties;
    }

    public static void setNacosDiscoveryProperties(NacosDiscoveryProperties nacosDiscoveryProperties) {
        JaNacosDiscoveryPropertiesProcessor.nacosDiscoveryProperties = nacosDiscoveryProperties;
    }


    public static NacosDiscoveryProperties createByCurrent(String service) {
        NacosDiscoveryProperties bean = getNacosDiscoveryProperties();
        if (null == bean) return bean;

        // The deep copy keeps setService on the copy from changing the stored bean that other
        // callers share.
        NacosDiscoveryProperties nacosDiscoveryProperties = JaBeanCopy.cpDeep(bean, NacosDiscoveryProperties.class);
        nacosDiscoveryProperties.setService(service);
        return nacosDiscoveryProperties;
    }

}
