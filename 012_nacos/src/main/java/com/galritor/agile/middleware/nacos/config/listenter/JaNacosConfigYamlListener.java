/*
 * Turns pushed YAML text into a flat key map before passing it to receive, so implementers write
 * only receive.
 */
package com.galritor.agile.middleware.nacos.config.listenter;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.core.io.ByteArrayResource;

/**
 * A Nacos config listener for YAML content: receive gets it as flat keys, such as "a.b.c".
 */
@FunctionalInterface
public interface JaNacosConfigYamlListener extends JaNacosConfigListener {

    void receive(Map<String, Object> configInfo);

    @Override
    default void receiveConfigInfo(String configInfo) {
        YamlPropertiesFactoryBean yaml = new YamlPropertiesFactoryBean();
        // The text is encoded as UTF-8 bytes so that non-ASCII values survive parsing.
        yaml.setResources(new ByteArrayResource(configInfo.getBytes(StandardCharsets.UTF_8)));
        Map<String, Object> map = new LinkedHashMap<>();
        // Spring flattens nested maps to dotted keys and list items to indexed keys such as
        // a.b[0].
        yaml.getObject().forEach((k, v) -> map.put(k.toString(), v));
        receive(map);
    }
}
