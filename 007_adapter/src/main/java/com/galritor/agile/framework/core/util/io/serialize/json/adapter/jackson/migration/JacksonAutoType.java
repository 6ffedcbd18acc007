/*
 * Writes JSON with the class name of each non-final value embedded as a property, and reads it
 * back as Object so that the concrete classes return. One singleton instance owns the mapper. On
 * read, only subtypes whose names start with one of the listed package prefixes, or array types,
 * are accepted.
 */
package com.galritor.agile.framework.core.util.io.serialize.json.adapter.jackson.migration;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;

import lombok.SneakyThrows;

/**
 * JSON that carries the class names of its values, so it reads back without a given type.
 */
public class JacksonAutoType {

    public static final JacksonAutoType Instance = new JacksonAutoType();

    private final ObjectMapper objectMapper = JsonMapper.builder()
            .findAndAddModules()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .activateDefaultTyping(BasicPolymorphicTypeValidator.builder().allowIfSubType("com.galritor.")
                    .allowIfSubType("java.lang.").allowIfSubType("java.util.").allowIfSubType("java.time.")
                    .allowIfSubType("java.math.").allowIfSubTypeIsArray().build(),
                    ObjectMapper.DefaultTyping.NON_FINAL, JsonTypeInfo.As.PROPERTY)
            .build();

    private JacksonAutoType() {
    }

    @SneakyThrows
    public String toString(Object o) {
        return objectMapper.writeValueAsString(o);
    }

    @SneakyThrows
    @SuppressWarnings("unchecked")
    public <T> T toObject(String json) {
        // The cast to T is unchecked, so a mismatch with the caller's expected type surfaces as a
        // ClassCastException where the caller assigns the result.
        return (T) objectMapper.readValue(json, Object.class);
    }
}
