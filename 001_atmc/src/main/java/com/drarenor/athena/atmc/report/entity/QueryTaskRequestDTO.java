/*
 * Lombok data holder of task query filters: status flags, a plan end date pair, and code, key and
 * performer lists.
 */
package com.drarenor.athena.atmc.report.entity;

import lombok.Data;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

@Data
public class QueryTaskRequestDTO {
    /**
     * Boolean wrappers let each flag stay null, distinct from false.
     */
    private Boolean finished;
    private LocalDateTime beginPlanEndDate;
    private LocalDateTime endPlanEndDate;
    private Boolean overdue;
    private Boolean approval;
    private List<String> taskCodes;
    private List<String> appCodes;
    private List<Map> businessKeys;
    private List<String> performerIds;

}
