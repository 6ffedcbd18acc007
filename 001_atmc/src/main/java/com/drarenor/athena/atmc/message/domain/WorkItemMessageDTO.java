/*
 * Input of WorkItemMessageServiceImpl: one project and one task shared by a list of new work
 * items, each naming its performer. The service sends one message per item. It uses the project
 * name as the title and takes the task's activity name and plan end time. The task's exception
 * flag picks the category, importance and status.
 */
package com.drarenor.athena.atmc.message.domain;

import java.time.LocalDateTime;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WorkItemMessageDTO {
    private WorkItemMessageDTO.Project project;
    private WorkItemMessageDTO.Task task;
    private List<WorkItemMessageDTO.WorkItem> workItemList;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Project {
        private Object emergency;
        private LocalDateTime endTime;
        private Object engineType;
        private String name;
        private String personInCharge;
        private String personInChargeName;
        private Long projectCardId;
        private String projectDefCode;
        private Long projectId;
        private LocalDateTime startTime;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Task {
        /**
         * Null counts as false when the service chooses category, importance and status.
         */
        private Boolean hasException;
        private LocalDateTime planEndTime;
        private String tmActivityId;
        private String tmActivityName;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class WorkItem {
        private Long id;
        private String performerId;
        private String performerName;
    }
}
