/*
 * Lombok data holder of a tenant's id, name, sid and taxNo.
 */
package com.drarenor.athena.atmc.http.domain.tenant;

import lombok.Data;

@Data
public class TenantBaseRespDto {
    private String tenantId;
    private String tenantName;
    private Long tenantSid;
    private String taxNo;
}
