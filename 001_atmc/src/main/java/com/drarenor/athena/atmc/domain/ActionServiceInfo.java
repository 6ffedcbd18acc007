/*
 * Pairs a proxy token with a tenant_id; Lombok generates the accessors.
 */
package com.drarenor.athena.atmc.domain;

import lombok.Data;

@Data
public class ActionServiceInfo {
    private String proxyToken;
    private String tenant_id;
}
