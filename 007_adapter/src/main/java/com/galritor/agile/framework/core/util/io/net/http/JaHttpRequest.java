/*
 * Describes one HTTP call for an adapter to run; a builder that leaves them unset gives GET, a
 * read timeout of 10000 and a connect timeout of 5000.
 */
package com.galritor.agile.framework.core.util.io.net.http;

import com.galritor.agile.framework.core.util.io.net.http.meta.JaContentTypeEnum;

import java.nio.charset.Charset;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An HTTP request; bodyBytes, when set, is sent in place of body.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class JaHttpRequest {

    private String url;
    @Builder.Default
    private Method method = Method.GET;
    @Builder.Default
    private int readTimeout = 10000;
    @Builder.Default
    private int connectTimeout = 5000;
    private JaContentTypeEnum contentType;
    private Charset charset;
    private Map<String, String> headers;
    private String body;
    private byte[] bodyBytes;

    /**
     * The four verbs a request can name.
     */
    public enum Method {
        GET, POST, PUT, DELETE
    }
}
