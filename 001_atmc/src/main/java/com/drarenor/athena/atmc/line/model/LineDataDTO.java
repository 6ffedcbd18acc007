/*
 * Carries the backlog, performer, target tenant and task name used to build one line message.
 */
package com.drarenor.athena.atmc.line.model;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;

/**
 * 发line消息所需的数据
 **/
@Builder
@Data
@ToString
public class LineDataDTO {
    private Long backlogId;

    private Long taskUid;

    private String targetTenantId;

    private String performerId;

    private String taskName;
}
