/*
 * Adjusts the shared property map for the web layer, enabling API documentation only when the
 * environment is local and defaulting servlet encoding to forced UTF-8.
 */
package com.galritor.agile.spring.boot.webmvc;

import com.galritor.agile.framework.core.config.JaEnvProperty;
import com.galritor.agile.framework.core.config.JaPostPropertyHandler;
import com.galritor.agile.framework.core.config.JaProperty;

import java.nio.charset.StandardCharsets;

public class JaWebPostPropertyHandler implements JaPostPropertyHandler {

    @Override
    public void addAndCover() {
        // Uses put rather than putIfAbsent, so this flag always replaces any configured value.
        JaProperty.getPropertyMap().put("springfox.documentation.enabled", JaEnvProperty.isLocal());
        // The encoding entries use putIfAbsent, so values already set elsewhere are kept.
        JaProperty.getPropertyMap().putIfAbsent("server.servlet.encoding.charset", StandardCharsets.UTF_8.name());
        JaProperty.getPropertyMap().putIfAbsent("server.servlet.encoding.force", true);
        JaProperty.getPropertyMap().putIfAbsent("server.servlet.encoding.enabled", true);
    }

    @Override
    public int order() {
        return 100;
    }

}
