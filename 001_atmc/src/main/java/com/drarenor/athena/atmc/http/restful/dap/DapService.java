/*
 * DapServiceImpl answers true only when DAP replies true; null counts as false.
 */
package com.drarenor.athena.atmc.http.restful.dap;

public interface DapService {

    Boolean createAuthorization(String tenantId, String appId, String token);
}
