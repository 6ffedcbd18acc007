/*
 * Pairs an agent with a principal, by id and name, over a start and end date-time.
 */
package com.drarenor.athena.atmc.notice.model;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class NoticeProxyInfoDTO {
    private String agentId;
    private String agentName;
    private LocalDateTime endDate;
    private String principalId;
    private String principalName;
    private LocalDateTime startDate;
}
