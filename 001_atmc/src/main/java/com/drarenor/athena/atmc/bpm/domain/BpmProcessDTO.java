package com.drarenor.athena.atmc.bpm.domain;

import java.time.LocalDateTime;
import lombok.Data;
import net.sf.json.JSONObject;

/**
 * One process of a project message of the flow engine or the task engine: the process and the
 * project (task) it runs. Times are ISO date-times; state as ProcessState (3 completed, 5 abort).
 */
@Data
public class BpmProcessDTO {
    private Object engine;
    private String token;
    private String tenantId;
    private String processSerialNumber;
    private String projectCode;
    private String name;
    private Integer state;
    private Integer subState;
    private String personInCharge;
    private String personInChargeName;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private LocalDateTime dueDate;
    private Integer emergency;
    private String sourceIds;
    private String sourceName;
    private String compositionId;
    private JSONObject data;
    private JSONObject businessUnit;
}
