/*
 * Describes a shared task. The cached Redis copy sets only proxyToken, taskType and taskId. The
 * copy returned to callers fills the proxy tenant fields and isShared instead of the token. Lombok
 * generates accessors, constructors and a builder.
 */
package com.drarenor.athena.atmc.share.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 被分享的作业資料
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SharingTaskDTO {

    private static final long serialVersionUID = 1L;

    /**
     * proxy token
     */
    private String proxyToken;

    /**
     * 代理租戶ID
     */
    private String proxyTenantId;

    /**
     * 代理租戶SID
     */
    private Long proxyTenantSid;

    /**
     * 代理租戶名称
     */
    private String proxyTenantName;

    /**
     * 作业类型
     */
    private String taskType;

    /**
     * 作业ID
     */
    private Long taskId;

    /**
     * 是否被分享的任務 (否: 相同 user id)
     */
    private Boolean isShared;

}
