/*
 * Wires Spring Cloud OpenFeign so that outgoing calls carry tracing and context headers, and so
 * that request and response bodies go through one Jackson mapper. The interceptor stamps every
 * request template before it is sent. The decoder bean is chosen once, when the bean is created,
 * from the "ja.feign.unwrapDecoder" property. The encoder and the default decoder share the static
 * mapper through converter factories. The unwrap decoder instead parses each body as a JaResultDTO
 * envelope, throws JaException on failure and returns only the data part.
 */
package com.galritor.agile.openfeign;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.context.JaMapContextChain;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.dapper.log.JaMDC;
import com.galritor.agile.framework.core.util.io.serialize.json.adapter.jackson.JaJacksonProcessor;
import com.galritor.agile.framework.meta.dto.JaResultDTO;
import com.galritor.agile.framework.meta.exception.JaException;
import com.galritor.agile.framework.meta.handler.JaResultParseHandler;

import feign.FeignException;
import feign.RequestInterceptor;
import feign.Response;
import feign.codec.Decoder;
import feign.codec.Encoder;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.cloud.openfeign.support.ResponseEntityDecoder;
import org.springframework.cloud.openfeign.support.SpringDecoder;
import org.springframework.cloud.openfeign.support.SpringEncoder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.StreamUtils;

@Configuration
public class JaFeignConfiguration {

    /**
     * Shared by the converters and by JaResultUnwrapDecoder, so encoding and both decoding paths
     * use the same Jackson settings.
     */
    private static final ObjectMapper objectMapper = JaJacksonProcessor.createObjectMapper();

    /**
     * 调用链传递
     */
    @Bean
    public RequestInterceptor requestInterceptor() {
        return template -> {
            // The span id comes from the same NodeKind that JaNodeSpanFeign resolves for Feign
            // client calls, so the callee can link its span to this one.
            template.header(JaMDC.KeyParentSpanId, JaNodeSpanFeign.FeignNodeKind.transmitSpanId());
            // Each key/value pair from the context chain becomes one request header, applied after
            // the span header.
            JaMapContextChain.getInstance()
                    .transmit()
                    .forEach(template::header);
        };
    }

    /**
     * feign消息解析
     */
    @Bean
    public Decoder feignDecoder() {
        // A missing property falls back to false, and Boolean.TRUE.equals also treats null as
        // false, so unwrapping is opt-in only.
        Boolean unwrapDecoder = JaProperty.getBoolean("ja.feign.unwrapDecoder", false);
        if (Boolean.TRUE.equals(unwrapDecoder)) {
            return new JaResultUnwrapDecoder();
        }
        // ResponseEntityDecoder lets client methods declare ResponseEntity<T> while SpringDecoder
        // converts the body itself.
        return new ResponseEntityDecoder(new SpringDecoder(createHttpMessageConvertersObjectFactory()));
    }

    /**
     * feign消息编码
     */
    @Bean
    public Encoder feignEncoder() {
        return new SpringEncoder(createHttpMessageConvertersObjectFactory());
    }

    /**
     * 创建消息转换
     */
    private ObjectFactory<HttpMessageConverters> createHttpMessageConvertersObjectFactory() {
        final HttpMessageConverter<Object> jacksonConverter = new MappingJackson2HttpMessageConverter(objectMapper);
        final HttpMessageConverters httpMessageConverters = new HttpMessageConverters(jacksonConverter);
        // Each call builds its own converter set, but every getObject on the returned factory
        // yields that same instance.
        return () -> httpMessageConverters;
    }

    /**
     * 解析返回体是{JaResultDTO<data>)情况
     */
    public static class JaResultUnwrapDecoder implements Decoder {
        @Override
        public Object decode(Response response, Type type) throws IOException, FeignException {
            // A response with no body decodes to null before any parsing is attempted.
            if (response.body() == null) {
                return null;
            }
            // 泛型 JaResultDTO<type>
            final JavaType javaType = objectMapper.getTypeFactory().constructParametricType(JaResultDTO.class, objectMapper.constructType(type));
            final JaResultParseHandler<?> result;
            // Starts empty so the catch block can still log something when reading the stream
            // itself fails.
            byte[] bodyBytes = new byte[0];
            try {
                bodyBytes = StreamUtils.copyToByteArray(response.body().asInputStream());
                result = objectMapper.readValue(bodyBytes, javaType);
            } catch (Throwable e) {
                String body = new String(bodyBytes, StandardCharsets.UTF_8);
                // Any read or parse failure is logged with the raw body, then rethrown as
                // JaException whose code is the HTTP status, such as "500", and whose message is
                // the HTTP reason.
                JaLog.error("[{}] feign decode error[{}:{}]", response.status(), response.reason(), body, e);
                throw new JaException(response.status() + "").buildCodeMsg(response.reason());
            }
            // A JSON literal null body parses to null and is returned as-is.
            if (result == null) {
                return null;
            }
            // Only an explicit false counts as failure; a missing success flag falls through and
            // returns the data.
            if (Boolean.FALSE.equals(result.success())) {
                throw new JaException(result.code()).buildCodeMsg(result.message());
            }
            return result.data();
        }
    }
}
