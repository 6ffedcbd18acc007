package com.drarenor.athena.appcore.auth;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import lombok.Data;

/**
 * The auth state of the current thread: the signed-in user and, when the caller acts for another
 * user through a proxy token, that user and token.
 */
@Data
public class AppAuthContext {
    private AuthoredUser authoredUser;
    private AuthoredUser proxyAuthoredUser;
    private String proxyToken;
}
