/*
 * Fetches a tenant's virtual token; null when IAM returns no token.
 */
package com.drarenor.athena.atmc.common.service.tenantToken;

public interface TenantTokenService {

    String queryVirtualToken(String tenantId);
}
