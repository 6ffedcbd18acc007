/*
 * Backlog as shown to a user: name, times, state and type, the performer, owner and owner agent,
 * the activity and work item ids, and a proxyToken.
 */
package com.drarenor.athena.atmc.common.domain.task;

import java.time.LocalDateTime;
import lombok.Data;

@Data
public class BacklogDTO {
    private LocalDateTime endTime;
    private Long id;
    private String name;
    private String ownerAgentUserId;
    private String ownerAgentUserName;
    private String ownerUserId;
    private String performerId;
    private String performerName;
    private String proxyToken;
    private LocalDateTime startTime;
    private Integer state;
    private String tenantId;
    private String tmActivityId;
    private Integer type;
    private Long workItemId;
}
