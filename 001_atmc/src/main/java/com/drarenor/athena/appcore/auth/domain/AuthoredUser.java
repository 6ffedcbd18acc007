package com.drarenor.athena.appcore.auth.domain;

import lombok.Data;

/**
 * The signed-in user of a request or a message, as IAM resolves it from a token.
 * userId is text (ShareServiceImpl compares it with StringUtils.equals, TeamPersonInterceptService sets
 * a String) and tenantSid a number (SharingTaskDTO.proxyTenantSid is a Long).
 */
@Data
public class AuthoredUser {
    private String userId;
    private String userName;
    private String tenantId;
    private String tenantName;
    private Long tenantSid;
    private String token;
}
