package com.galritor.agile.framework.core.config;

/**
 * Spring settings read through the property map.
 */
public class JaSpringProperty {

    private JaSpringProperty() {
    }

    public static String getApplicationName() {
        return JaProperty.get("spring.application.name");
    }
}
