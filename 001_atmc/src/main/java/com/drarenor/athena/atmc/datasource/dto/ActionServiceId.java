/*
 * Lombok data holder for the service and identity fields that Action carries in its serviceId;
 * underscored tenant_id yields getTenant_id and setTenant_id accessors.
 */
package com.drarenor.athena.atmc.datasource.dto;

import lombok.Data;

import java.io.Serializable;

/**
 * 外部系统需要的信息存储在这里
 */
@Data
public class ActionServiceId implements Serializable {
    /**
     * 代理的token信息
     */
    private String proxyToken;
    private String tenant_id;
    private String prod;
    private String uid;
    private String hostAcct;
    private String name;
    private String serviceUri;
    private String relativeUrl;
}
