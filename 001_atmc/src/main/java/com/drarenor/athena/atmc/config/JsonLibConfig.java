/*
 * Supplies the json-lib JsonConfig bean, whose value processor turns each LocalDateTime into text
 * through one shared formatter. The same conversion applies whether the time sits in an array or
 * is a bean property; other types keep json-lib's default handling.
 */
package com.drarenor.athena.atmc.config;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * How json-lib writes beans: times as "yyyy-MM-dd HH:mm:ss" text.
 */
@Configuration
public class JsonLibConfig {

    /**
     * DateTimeFormatter is immutable and thread-safe, so one static instance serves every
     * conversion.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Bean
    public JsonConfig jsonConfig() {
        JsonConfig jsonConfig = new JsonConfig();
        jsonConfig.registerJsonValueProcessor(LocalDateTime.class, new JsonValueProcessor() {
            @Override
            public Object processArrayValue(Object value, JsonConfig config) {
                return format(value);
            }

            @Override
            public Object processObjectValue(String key, Object value, JsonConfig config) {
                return format(value);
            }
        });
        return jsonConfig;
    }

    private static Object format(Object value) {
        // A null time stays null. The cast holds because the processor is registered only for
        // LocalDateTime.
        return value == null ? null : FORMATTER.format((LocalDateTime) value);
    }
}
