package com.drarenor.athena.atmc.common.domain.eventbus;

import lombok.Data;
import net.sf.json.JSONObject;

/**
 * A task activity whose business keys are to be found: its definition and its data.
 */
@Data
public class ActivityUniformityMqDTO {
    private String tenantId;
    private String tmTaskId;
    private String tmActivityId;
    private Long workitemId;
    private JSONObject bpmData;
}
