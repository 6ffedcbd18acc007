package com.galritor.agile.framework.core.config.processor;

import com.galritor.agile.framework.core.config.JaProperty;

import java.util.HashMap;

import org.springframework.beans.BeanUtils;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.boot.context.properties.source.MapConfigurationPropertySource;

/**
 * Binds a subtree of the property map, such as ja.redis.*, to a settings class.
 */
public class JaYamlProcessor {

    private JaYamlProcessor() {
    }

    /**
     * The bound settings, or the class's defaults when no key lies under the prefix.
     */
    public static <T> T getConfig(String prefix, Class<T> type) {
        MapConfigurationPropertySource source;
        synchronized (JaProperty.getPropertyMap()) {
            source = new MapConfigurationPropertySource(new HashMap<>(JaProperty.getPropertyMap()));
        }
        return new Binder(source).bind(prefix, type).orElseGet(() -> BeanUtils.instantiateClass(type));
    }
}
