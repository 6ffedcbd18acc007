/*
 * Reads the token and proxyToken headers once per request and turns each into a user through
 * TokenVerifyService. It publishes the results before passing the request down the chain. The
 * context lives in a ThreadLocal, and servlet threads are pooled, so it is filled before
 * chain.doFilter and removed in finally. That way no user carries over to the next request served
 * by the same thread.
 */
package com.drarenor.athena.appcore.auth;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.auth.service.TokenVerifyService;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Resolves the {@code token} header (and the {@code proxyToken} header) to users through IAM and hands
 * the user to the controllers as the request attribute {@value #USER_ATTRIBUTE} and through
 * {@link AppAuthContextHolder}, which is cleared after the request. No or an unknown token leaves
 * the request without a user.
 */
@Component
public class AppAuthFilter extends OncePerRequestFilter {

    private static final Logger log = LoggerFactory.getLogger(AppAuthFilter.class);

    /**
     * The key under which the resolved user is stored as a request attribute; controllers read the
     * user by this exact text.
     */
    public static final String USER_ATTRIBUTE = "digi-middleware-auth-user-data";
    public static final String TOKEN_HEADER = "token";
    public static final String PROXY_TOKEN_HEADER = "proxyToken";

    @Autowired
    private TokenVerifyService tokenVerifyService;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        try {
            AppAuthContext context = AppAuthContextHolder.getContext();
            AuthoredUser user = verify(request.getHeader(TOKEN_HEADER));
            if (user != null) {
                request.setAttribute(USER_ATTRIBUTE, user);
                context.setAuthoredUser(user);
            }
            String proxyToken = request.getHeader(PROXY_TOKEN_HEADER);
            // The proxy token is checked on its own, whatever the main token gave. It is stored in
            // the context only when it resolves to a user, so an unknown proxy token leaves both
            // proxy fields null.
            AuthoredUser proxyUser = verify(proxyToken);
            if (proxyUser != null) {
                context.setProxyToken(proxyToken);
                context.setProxyAuthoredUser(proxyUser);
            }
            chain.doFilter(request, response);
        } finally {
            // In finally, so the context is removed even when the chain throws.
            AppAuthContextHolder.clearContext();
        }
    }

    /**
     * A blank token returns null without calling the service. A RuntimeException from the service,
     * such as the BusinessException thrown when IAM can't be reached, is logged and turned into
     * null. A failed check therefore never fails the request; it just runs without a user.
     */
    private AuthoredUser verify(String token) {
        if (StringUtils.isBlank(token)) {
            return null;
        }
        try {
            return tokenVerifyService.getUserInfo(token);
        } catch (RuntimeException e) {
            log.warn("[AppAuthFilter] token check failed: {}", e.getMessage());
            return null;
        }
    }
}
