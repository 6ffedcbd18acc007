package com.drarenor.athena.atmc.http.restful.ptm.model;

import java.time.LocalDateTime;
import lombok.Data;

/**
 * Which LINE backlogs to send again: the open ones of the tenant created between startTime and endTime.
 */
@Data
public class PtmLineParamDTO {
    private String tenantId;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
}
