/*
 * Static JSON helpers built on one shared, preconfigured Jackson mapper. Writing returns the text,
 * and reading targets a class, a TypeReference or a List of a class. A null input gives null, and
 * any Jackson failure becomes an IllegalArgumentException that keeps the cause. Targets that are
 * json-lib types are parsed by json-lib rather than Jackson. setZeroJsonData and zero recurse into
 * each other to blank out a json-lib tree in place.
 */
package com.drarenor.athena.appcore.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * JSON to objects and back (Jackson). Fields the class does not have are skipped; dates are written
 * as ISO text and read back to the same value. json-lib's JSONObject and JSONArray are written and
 * read by json-lib itself, also inside other objects (its JSONNull is written as null).
 */
public final class JsonUtils {

    /**
     * Configured once and shared. JavaTimeModule handles java.time values, and the custom
     * serializer writes any json-lib JSON nested in a bean as its own text instead of as a bean.
     */
    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .addModule(new JavaTimeModule())
            .addModule(new SimpleModule().addSerializer(new StdSerializer<JSON>(JSON.class) {
                @Override
                public void serialize(JSON value, JsonGenerator gen, SerializerProvider provider) throws IOException {
                    // writeRawValue inserts the text as it is, with no check, so the output is
                    // only as valid as json-lib's toString.
                    gen.writeRawValue(value.toString());
                }
            }))
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .build();

    private JsonUtils() {
    }

    public static String objectToString(Object value) {
        // A json-lib value passed at the top level is not handled by Jackson at all.
        if (value instanceof JSON) {
            return value.toString();
        }
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("can't write JSON: " + e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T jsonToObject(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        // JSONObject and JSONArray targets are parsed by json-lib rather than Jackson. The
        // TypeReference overload below has no such branch.
        if (type == JSONObject.class) {
            return (T) JSONObject.fromObject(json);
        }
        if (type == JSONArray.class) {
            return (T) JSONArray.fromObject(json);
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("can't read JSON: " + e.getMessage(), e);
        }
    }

    public static <T> T jsonToObject(String json, TypeReference<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("can't read JSON: " + e.getMessage(), e);
        }
    }

    public static <T> List<T> jsonToListObject(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            // The collection type makes each element a T; a plain List.class would give maps
            // instead.
            return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, type));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("can't read JSON: " + e.getMessage(), e);
        }
    }

    /**
     * Resets the values of the data, nested objects and arrays included: numbers to 0 and text to "".
     * The fields named in ignoreFields keep their values.
     */
    public static void setZeroJsonData(JSONObject data, Set<String> ignoreFields) {
        // json-lib's null object counts as nothing to reset. ignoreFields must not be null,
        // because it is read for each key.
        if (data == null || data.isNullObject()) {
            return;
        }
        // The ignored names apply at every depth. Example:
        // {"qty":5,"name":"a","ok":true,"rows":[{"qty":2}]} with no ignored names becomes
        // {"qty":0,"name":"","ok":true,"rows":[{"qty":0}]}.
        for (Object key : data.keySet()) {
            if (!ignoreFields.contains(key)) {
                data.put(key, zero(data.get(key), ignoreFields));
            }
        }
    }

    /**
     * Booleans and nulls come back unchanged. Nested objects and arrays are reset in place, and
     * the same instance is returned so the parent's put stores it again.
     */
    private static Object zero(Object value, Set<String> ignoreFields) {
        if (value instanceof Number) {
            return 0;
        }
        if (value instanceof String) {
            return "";
        }
        if (value instanceof JSONObject) {
            setZeroJsonData((JSONObject) value, ignoreFields);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.size(); i++) {
                // Array elements are reset by position. Numbers and strings inside arrays are
                // reset too, since ignoreFields only matches object keys.
                array.set(i, zero(array.get(i), ignoreFields));
            }
        }
        return value;
    }
}
