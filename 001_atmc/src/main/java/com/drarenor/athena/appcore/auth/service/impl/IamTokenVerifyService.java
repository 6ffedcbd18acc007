/*
 * Posts the token, as the "token" header with no body, to IAM's analyze path and maps the JSON
 * answer onto AuthoredUser. A blank token gives null without a call. A 401 answer also gives null.
 * Any other RestTemplate failure is rethrown as a BusinessException with no error code, which
 * AppAuthFilter logs and treats as no user.
 */
package com.drarenor.athena.appcore.auth.service.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.auth.service.TokenVerifyService;
import com.drarenor.athena.appcore.exception.BusinessException;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Asks IAM ({@code athena.env.iamUri}) which user a token belongs to.
 */
@Service
public class IamTokenVerifyService implements TokenVerifyService {

    static final String TOKEN_ANALYZE_PATH = "/api/iam/v2/identity/token/analyze";

    @Autowired
    private RestTemplate restTemplate;

    @Value("${athena.env.iamUri}")
    private String iamUri;

    @Override
    public AuthoredUser getUserInfo(String token) {
        if (StringUtils.isBlank(token)) {
            return null;
        }
        HttpHeaders headers = new HttpHeaders();
        headers.set("token", token);
        try {
            // The base URI and path are joined without adding a slash, so iamUri is expected to
            // end without one.
            return restTemplate.postForObject(iamUri + TOKEN_ANALYZE_PATH, new HttpEntity<>(headers), AuthoredUser.class);
        } catch (HttpClientErrorException.Unauthorized e) {
            return null;
        } catch (RestClientException e) {
            throw BusinessException.create("IAM token check failed: " + e.getMessage());
        }
    }
}
