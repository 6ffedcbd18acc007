package com.galritor.agile.framework.web.processor;

import com.galritor.agile.framework.core.config.JaProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.PropertySource;

/**
 * Starts the framework once the settings are read (registered in spring.factories): the property
 * map takes the environment's properties, JaWebStartProcessor runs the property handlers, and what
 * the map then holds beyond those properties, set or changed by the framework, comes first in the
 * environment.
 */
public class JaWebStartEnvironmentPostProcessor implements EnvironmentPostProcessor, Ordered {

    public static final String PropertySourceName = "jaProperty";

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        List<PropertySource<?>> sources = new ArrayList<>();
        environment.getPropertySources().forEach(sources::add);
        // lowest precedence first, so a key takes the value the environment gives it
        for (int i = sources.size() - 1; i >= 0; i--) {
            PropertySource<?> source = sources.get(i);
            if (source instanceof EnumerablePropertySource && !PropertySourceName.equals(source.getName())) {
                for (String name : ((EnumerablePropertySource<?>) source).getPropertyNames()) {
                    JaProperty.put(name, source.getProperty(name));
                }
            }
        }
        Map<String, Object> read;
        synchronized (JaProperty.getPropertyMap()) {
            read = new HashMap<>(JaProperty.getPropertyMap());
        }
        JaWebStartProcessor.start();
        environment.getPropertySources().addFirst(new PropertySource<Map<String, Object>>(PropertySourceName, JaProperty.getPropertyMap()) {
            @Override
            public Object getProperty(String name) {
                Object value = getSource().get(name);
                return read.containsKey(name) && Objects.equals(read.get(name), value) ? null : value;
            }
        });
    }

    @Override
    public int getOrder() {
        return Ordered.LOWEST_PRECEDENCE;
    }
}
