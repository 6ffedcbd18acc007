/*
 * Carries the people tied to a backlog or project card in a target tenant, such as the performer,
 * person in charge, proxies and managers, for permission checks.
 */
package com.drarenor.athena.atmc.permission.model.dto;

import java.util.List;

import lombok.Data;

@Data
public class PersonnelPermissionsDTO {
    /**事项卡片Id*/
    private Long backlogId;

    /**项目卡片Id*/
    private Long projectCardId;

    /**目标租户Id*/
    private String targetTenantId;

    /**执行者*/
    private String performerId;

    /**负责人*/
    private String personInCharge;

    private Boolean isShared;

    /**代理人*/
    private List<String> proxyUsers;
    private List<String> managers;
}
