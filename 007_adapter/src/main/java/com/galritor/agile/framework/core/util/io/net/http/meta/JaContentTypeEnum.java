/*
 * Maps content kinds to their MIME type and builds Content-Type header values with a charset
 * parameter.
 */
package com.galritor.agile.framework.core.util.io.net.http.meta;

import java.nio.charset.Charset;

public enum JaContentTypeEnum {

    Json("application/json");

    private final String mimeType;

    JaContentTypeEnum(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * The Content-Type header value, e.g. "application/json;charset=UTF-8".
     */
    public String getContentType(Charset charset) {
        // Uses the charset's canonical name; a null charset throws NullPointerException.
        return mimeType + ";charset=" + charset.name();
    }
}
