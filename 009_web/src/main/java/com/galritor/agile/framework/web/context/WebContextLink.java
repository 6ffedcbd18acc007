package com.galritor.agile.framework.web.context;

import com.galritor.agile.framework.core.context.JaContextLink;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A link of WebContextChain: from an incoming request into the context C, from C to outgoing headers.
 */
public interface WebContextLink<C> extends JaContextLink<HttpServletRequest, Map<String, String>, C> {

    /**
     * Puts the value as a header; a null value is left out.
     */
    default void addHeader(Map<String, String> target, String key, Object value) {
        if (null != value) {
            target.put(key, String.valueOf(value));
        }
    }
}
