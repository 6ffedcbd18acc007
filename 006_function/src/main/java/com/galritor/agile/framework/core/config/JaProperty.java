package com.galritor.agile.framework.core.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The framework's property map. At start it takes the Spring environment's properties, the property
 * handlers then add and cover keys, and the map is put first among the environment's sources.
 * Values may be null.
 */
public class JaProperty {

    private static final Map<String, Object> propertyMap = Collections.synchronizedMap(new HashMap<>());

    private JaProperty() {
    }

    public static Map<String, Object> getPropertyMap() {
        return propertyMap;
    }

    public static void put(String key, Object value) {
        propertyMap.put(key, value);
    }

    public static String get(String key) {
        Object value = propertyMap.get(key);
        return null == value ? null : String.valueOf(value);
    }

    public static String get(String key, String defaultValue) {
        String value = get(key);
        return null == value ? defaultValue : value;
    }

    public static Long getLong(String key, Long defaultValue) {
        String value = get(key);
        return null == value ? defaultValue : Long.valueOf(value.trim());
    }

    public static Integer getInteger(String key, Integer defaultValue) {
        String value = get(key);
        return null == value ? defaultValue : Integer.valueOf(value.trim());
    }

    public static Boolean getBoolean(String key, Boolean defaultValue) {
        String value = get(key);
        return null == value ? defaultValue : Boolean.valueOf(value.trim());
    }
}
