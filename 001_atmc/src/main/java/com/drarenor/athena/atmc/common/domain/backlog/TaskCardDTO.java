/*
 * Card of one backlog for its performer, built through of, which also decides whether the card is
 * overdue.
 */
package com.drarenor.athena.atmc.common.domain.backlog;

import java.time.LocalDateTime;
import lombok.Data;

@Data
public class TaskCardDTO {
    private Long backlogId;
    private String name;
    private String performerId;
    private String tenantId;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private boolean overdue;

    /**
     * The card of the backlog, overdue once its end has passed.
     */
    public static TaskCardDTO of(Long backlogId, String name, String performerId, String tenantId, LocalDateTime startTime, LocalDateTime endTime) {
        TaskCardDTO card = new TaskCardDTO();
        card.setBacklogId(backlogId);
        card.setName(name);
        card.setPerformerId(performerId);
        card.setTenantId(tenantId);
        card.setStartTime(startTime);
        card.setEndTime(endTime);
        // Overdue is computed once, against the clock at the moment of the call, and is not
        // updated later. A null end time is never overdue. For example, an end one hour ago gives
        // true and an end one hour ahead gives false.
        card.setOverdue(endTime != null && endTime.isBefore(LocalDateTime.now()));
        return card;
    }
}
