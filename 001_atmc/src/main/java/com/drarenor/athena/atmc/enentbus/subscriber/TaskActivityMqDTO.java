/*
 * Carries a task activity message. emergency, personIds and targetDate are plain Objects, so they
 * accept whatever shape arrives. businessUnit, processVar and timeInterval are json-lib
 * JSONObjects. backlogId is a String here. exception and importance are primitives, so they
 * default to false and 0.
 */
package com.drarenor.athena.atmc.enentbus.subscriber;

import java.time.LocalDateTime;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.sf.json.JSONObject;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TaskActivityMqDTO {
    private String activityId;
    private String activityTemplateId;
    private LocalDateTime actualEndTime;
    private LocalDateTime actualStartTime;
    private String backlogId;
    private JSONObject businessUnit;
    private String companyId;
    private String compositionId;
    private Object emergency;
    private LocalDateTime endTime;
    private boolean exception;
    private int importance;
    private Object personIds;
    private String personInCharge;
    private String processSerialNumber;
    private JSONObject processVar;
    private String sourceEntityName;
    private String sourceIds;
    private String sourceName;
    private LocalDateTime startTime;
    private Integer state;
    private String subTaskId;
    private String subTaskTemplateId;
    private Object targetDate;
    private String tenantId;
    private JSONObject timeInterval;
    private String type;
}
