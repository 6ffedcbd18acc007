/*
 * Tenant record with a name, unify number, an int custom type and a string of custom ids.
 */
package com.drarenor.athena.atmc.multiTenant.model;

import lombok.Data;

@Data
public class TenantCustomDto {
    private String customIds;
    private int customType;
    private Long id;
    private String tenantId;
    private String tenantName;
    private String unifyNumber;
}
