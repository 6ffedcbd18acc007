/*
 * Holds a received HTTP response: status code and reason phrase, headers mapped from name to all
 * their values, content length and the raw body bytes.
 */
package com.galritor.agile.framework.core.util.io.net.http;

import java.util.Collection;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class JaHttpResponse {

    private int status;
    private String reason;
    private Map<String, Collection<String>> headers;
    private int contentLength;
    private byte[] body;
}
