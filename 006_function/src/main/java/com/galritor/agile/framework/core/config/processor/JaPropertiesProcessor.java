/*
 * Loads a classpath .properties resource through the thread's context class loader, decoding it as
 * UTF-8.
 */
package com.galritor.agile.framework.core.config.processor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Reads .properties files.
 */
public class JaPropertiesProcessor {

    private JaPropertiesProcessor() {
    }

    /**
     * The properties of a classpath resource, or null when there is no such resource.
     */
    public static Properties readByResources(String path) {
        // The context class loader, not this class's, so resources visible to the calling code are
        // found.
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
        if (null == in) {
            return null;
        }
        // Properties.load on a raw stream assumes ISO-8859-1; the UTF-8 reader lets other text
        // load, and closing it also closes the stream.
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Properties properties = new Properties();
            properties.load(reader);
            return properties;
        } catch (IOException e) {
            // Read failures surface unchecked.
            throw new UncheckedIOException(e);
        }
    }
}
