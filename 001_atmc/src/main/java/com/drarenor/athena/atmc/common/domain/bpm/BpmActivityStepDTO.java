package com.drarenor.athena.atmc.common.domain.bpm;

import java.time.LocalDateTime;
import java.util.List;
import lombok.Data;
import net.sf.json.JSONObject;

/**
 * One step of an activity in a task message of the flow engine or the task engine: the activity
 * (ThemeMap activity id), the step (stepId, the activity id when none), its state (3 completed)
 * and the performers of its work items. Times are ISO date-times.
 */
@Data
public class BpmActivityStepDTO {
    private String token;
    private String tenantId;
    private String processSerialNumber;
    private String activityId;
    private String activityName;
    private String bpmnType;
    private String stepId;
    private String stepName;
    private String signType;
    private Integer state;
    private Integer subState;
    private String approvalState;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private JSONObject data;
    private JSONObject businessUnit;
    private List<Performer> performers;

    /**
     * A work item of the step: its engine id (workitemId), performer and, once done, its state
     * and action.
     */
    @Data
    public static class Performer {
        private String workitemId;
        private String performerId;
        private String performerName;
        private String targetTenantId;
        private Integer state;
        private Integer subState;
        private String actionId;
    }
}
