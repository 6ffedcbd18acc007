/*
 * Plain data holder that groups a task, a project record and a backlog entry into one object;
 * Lombok generates accessors, equality, a builder and both constructors for it and for each nested
 * class.
 */
package com.drarenor.athena.atmc.message.domain;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;

/**
 * 终止行动待办消息模板
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class TerminateBackLogMsgDto {

    private Task task;
    private PtmProjectRecord projectRecord;
    /**
     * Reuses the nested Backlog type from PtmBacklogMessageDTO rather than declaring its own.
     */
    private PtmBacklogMessageDTO.Backlog backlog;

    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Task{
        private String taskName;
        /**
         * All timestamps are LocalDateTime, so they carry no time zone or offset.
         */
        private LocalDateTime createTime;
        private LocalDateTime planEndTime;
        private LocalDateTime closedTime;
        private String tmActivityId;
        private String tmActivityName;
    }

    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class PtmProjectRecord{
        /**
         * Both identifiers are boxed Longs, so they stay null when built without values.
         */
        private Long id;
        private Long projectCardId;
        private String projectDefName;
        private String projectName;
        private String personInCharge;
        private String personInChargeName;
        private LocalDateTime startTime;
        private LocalDateTime endTime;
    }

}
