package com.drarenor.athena.appcore.auth.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

public interface TokenVerifyService {

    /**
     * The user the token belongs to, or null when IAM does not know the token.
     */
    AuthoredUser getUserInfo(String token);
}
