package com.drarenor.athena.atmc.http;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * How the clients of http.restful call the platform's hosts: JSON over the RestTemplate bean, with the
 * user's token in the {@code token} header. An answer other than 2xx, or a host that can't be reached,
 * becomes a BusinessException with the host's error code and message: the exception the callers catch.
 */
@Component
public class RemoteHostClient {

    private static final Logger log = LoggerFactory.getLogger(RemoteHostClient.class);

    @Autowired
    private RestTemplate restTemplate;

    /** Calls with the token of the current user (the auth context); type null reads no answer. */
    public <T> T call(HttpMethod method, String url, Object body, TypeReference<T> type, Object... uriVariables) {
        return callAs(currentToken(), method, url, body, type, uriVariables);
    }

    /** Calls with the given token; type null reads no answer. */
    public <T> T callAs(String token, HttpMethod method, String url, Object body, TypeReference<T> type,
                        Object... uriVariables) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (StringUtils.isNotBlank(token)) {
            headers.set("token", token);
        }
        HttpEntity<String> request = new HttpEntity<>(body == null ? null : JsonUtils.objectToString(body), headers);
        String answer;
        try {
            answer = restTemplate.exchange(url, method, request, String.class, uriVariables).getBody();
        } catch (HttpStatusCodeException e) {
            log.warn("{} {} answered {}: {}", method, url, e.getRawStatusCode(), e.getResponseBodyAsString());
            throw hostError(e);
        } catch (RestClientException e) {
            log.warn("{} {} failed: {}", method, url, e.getMessage());
            throw BusinessException.create(e.getMessage());
        }
        return type == null || StringUtils.isBlank(answer) ? null : JsonUtils.jsonToObject(answer, type);
    }

    /** The token of the current user, or null outside a user's call. */
    public static String currentToken() {
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        return user == null ? null : user.getToken();
    }

    private static BusinessException hostError(HttpStatusCodeException e) {
        JsonNode body = null;
        try {
            body = JsonUtils.jsonToObject(e.getResponseBodyAsString(), JsonNode.class);
        } catch (IllegalArgumentException notJson) {
            // the host's own text stays out of the error; status and reason remain
        }
        String code = field(body, "errorCode", String.valueOf(e.getRawStatusCode()));
        String message = field(body, "errorMessage", field(body, "message", e.getStatusText()));
        return new BusinessException(code, message);
    }

    private static String field(JsonNode body, String name, String otherwise) {
        return body != null && body.hasNonNull(name) ? body.get(name).asText() : otherwise;
    }
}
