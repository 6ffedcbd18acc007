/*
 * Loads a class-path file as UTF-8 text; try-with-resources closes the stream even when reading
 * fails, and a missing resource surfaces as IOException.
 */
package com.drarenor.athena.atmc.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.springframework.core.io.ClassPathResource;
import org.springframework.util.StreamUtils;

public class ClassResourceUtil {

    /**
     * Reads a class-path resource as UTF-8 text.
     */
    public static String readFile(String path) throws IOException {
        try (InputStream in = new ClassPathResource(path).getInputStream()) {
            return StreamUtils.copyToString(in, StandardCharsets.UTF_8);
        }
    }
}
