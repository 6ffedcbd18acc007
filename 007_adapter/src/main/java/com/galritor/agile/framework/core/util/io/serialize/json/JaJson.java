/*
 * Converts objects to JSON text and back through one static Jackson mapper built once when the
 * class loads. The mapper registers the modules Jackson discovers on the classpath and writes
 * beans that have no properties instead of failing on them.
 */
package com.galritor.agile.framework.core.util.io.serialize.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.lang.reflect.Type;

import lombok.SneakyThrows;

/**
 * Plain JSON through Jackson; unknown properties are ignored when reading.
 */
public class JaJson {

    private static final ObjectMapper objectMapper = JsonMapper.builder()
            .findAndAddModules()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .build();

    private JaJson() {
    }

    @SneakyThrows
    public static String toString(Object o) {
        return objectMapper.writeValueAsString(o);
    }

    @SneakyThrows
    public static <T> T toObject(String json, Type type) {
        // The Type is turned into a JavaType, so a ParameterizedType such as List<Foo> keeps its
        // element type instead of reading back as raw maps.
        return objectMapper.readValue(json, objectMapper.constructType(type));
    }
}
