package com.drarenor.athena.appcore.auth.service;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import org.apache.commons.lang.StringUtils;

public interface TokenVerifyService {

    /**
     * The user the token belongs to, or null when IAM does not know the token.
     */
    AuthoredUser getUserInfo(String token);

    /**
     * The user of the current thread's auth context, else the user the token belongs to, who then
     * becomes the context's.
     */
    default AuthoredUser currentOrTokenUser(String token) {
        AuthoredUser current = AppAuthContextHolder.getContext().getAuthoredUser();
        if (current != null || StringUtils.isBlank(token)) {
            return current;
        }
        AuthoredUser user = getUserInfo(token);
        AppAuthContextHolder.getContext().setAuthoredUser(user);
        return user;
    }
}
