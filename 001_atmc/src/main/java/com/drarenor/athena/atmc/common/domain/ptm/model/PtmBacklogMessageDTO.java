/*
 * Message about one PTM backlog: the operation, either add or close, and the backlog it applies
 * to.
 */
package com.drarenor.athena.atmc.common.domain.ptm.model;

import java.time.LocalDateTime;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
public class PtmBacklogMessageDTO {
    /**
     * data holds the backlog the operation acts on.
     */
    private PtmBacklogMessageDTO.Backlog data;
    private PtmMqOperation operation;

    /**
     * Body of the message, built through the Lombok builder or either constructor. It carries the
     * same links as PtmBacklog, plus channels, locale, source type and task id.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Backlog {
        private Long activityId;
        private Long backlogId;
        private List<String> channel;
        private Boolean closed;
        private LocalDateTime closedTime;
        private LocalDateTime createTime;
        private String locale;
        private String performerId;
        private String performerName;
        private LocalDateTime planEndTime;
        private Long projectCardId;
        private Long projectId;
        private String sourceType;
        private LocalDateTime startTime;
        private String taskDefCode;
        private String taskDefName;
        private Long taskId;
        private String taskName;
        private String tenantId;
        private Integer type;
        /**
         * uploadAttachmentFlag is typed as Object, so whatever value the message holds is kept
         * without a fixed type.
         */
        private Object uploadAttachmentFlag;
        private Long workItemId;
    }
}
