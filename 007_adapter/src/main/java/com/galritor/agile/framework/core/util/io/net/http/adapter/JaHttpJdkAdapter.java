/*
 * Sends one HTTP or HTTPS request through the JDK's HttpURLConnection and turns the reply into a
 * JaHttpResponse. execute is the entry point: it runs TLS setup for https URLs, calls
 * getConnection to configure the connection and encode the body, writes the body bytes, then hands
 * the connection to getResponse, which reads the status, headers and body. getConnection must run
 * before the write because it fills the request's body bytes from its string body.
 */
package com.galritor.agile.framework.core.util.io.net.http.adapter;

import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.core.util.datastructure.JaCollectionUtil;
import com.galritor.agile.framework.core.util.io.JaInputStreamUtil;
import com.galritor.agile.framework.core.util.io.net.http.JaHttpRequest;
import com.galritor.agile.framework.core.util.io.net.http.JaHttpResponse;
import com.galritor.agile.framework.core.util.io.net.http.JaX509TrustManager;
import com.galritor.agile.framework.core.util.io.net.http.meta.JaContentTypeEnum;
import com.galritor.agile.framework.core.util.io.net.http.meta.JaSchemeEnum;
import lombok.SneakyThrows;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class JaHttpJdkAdapter {

    /**
     * SneakyThrows lets checked exceptions from connecting, writing and reading escape without a
     * throws clause.
     */
    @SneakyThrows
    public static JaHttpResponse execute(JaHttpRequest request) {
        HttpURLConnection conn = null;
        OutputStream os = null;
        try {
            // This is a prefix match on the URL string, so only URLs beginning with the HTTPS
            // scheme trigger TLS setup.
            if (request.getUrl().startsWith(JaSchemeEnum.HTTPS.getScheme())) {
                JaX509TrustManager.initTLS();
            }
            conn = getConnection(request);
            // This is read after getConnection, which may have just set the bytes from the string
            // body; with neither set, nothing is written.
            if (null != request.getBodyBytes()) {
                os = conn.getOutputStream();
                os.write(request.getBodyBytes());
            }
            return getResponse(conn);
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    private static HttpURLConnection getConnection(JaHttpRequest request) throws Exception {
        URL url = new URL(request.getUrl());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        if (conn instanceof HttpsURLConnection) {
            // Replaces the JVM-wide default HTTPS socket factory with that of the default
            // SSLContext, so other HTTPS connections in the process see it too.
            HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
        }
        // Output is enabled for every request, even one with no body.
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod(request.getMethod().name());
        conn.setReadTimeout(request.getReadTimeout());
        conn.setConnectTimeout(request.getConnectTimeout());

        // content type
        JaContentTypeEnum contentType = Optional.ofNullable(request.getContentType()).orElse(JaContentTypeEnum.Json);
        Charset charset = Optional.ofNullable(request.getCharset()).orElse(StandardCharsets.UTF_8);
        // With neither value set, Content-Type is the Json type rendered for UTF-8.
        conn.setRequestProperty("Content-Type", contentType.getContentType(charset));
        conn.setRequestProperty("Accept", "*/*");

        // headers
        if (JaCollectionUtil.isNotEmpty(request.getHeaders())) {
            request.getHeaders().forEach(conn::setRequestProperty);
        }

        // body
        if (null != request.getBodyBytes()) {
            request.setBodyBytes(request.getBodyBytes());
        } else if (JaStringUtil.isNotEmpty(request.getBody())) {
            // The string body is encoded with the same charset announced in Content-Type; a null
            // or empty body leaves the bytes null.
            request.setBodyBytes(request.getBody().getBytes(charset));
        }

        return conn;
    }

    private static JaHttpResponse getResponse(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        String reason = conn.getResponseMessage();
        // getResponseCode returns -1 when the reply is not valid HTTP, and that case becomes an
        // IOException here.
        if (status < 0) {
            throw new IOException(String.format("Invalid status(%s) reason(%s) executing %s %s", status, reason, conn.getRequestMethod(), conn.getURL()));
        } else {
            Map<String, Collection<String>> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                // HttpURLConnection reports the status line under a null key, so it is dropped and
                // only named headers remain, kept in arrival order.
                if (field.getKey() != null) {
                    headers.put(field.getKey(), field.getValue());
                }
            }

            JaHttpResponse response = JaHttpResponse.builder().status(status).reason(reason).headers(headers).contentLength(conn.getContentLength()).build();
            // The error stream is tried first because it is non-null only for an error reply that
            // carries a body; otherwise the normal input stream is used.
            InputStream inputStream = conn.getErrorStream();
            if (null == inputStream) {
                inputStream = conn.getInputStream();
            }
            if (null == inputStream) {
                throw new IOException(String.format("Invalid status(%s) reason(%s) executing %s %s", status, reason, conn.getRequestMethod(), conn.getURL()));
            }
            // The size hint is twice the declared length, e.g. 512 for a 256-byte body, or -2 when
            // no length is sent and getContentLength returns -1.
            response.setBody(JaInputStreamUtil.read2(inputStream, conn.getContentLength() * 2));
            return response;
        }
    }

}
