package com.drarenor.athena.atmc.http.restful.ptm.model;

import java.time.LocalDateTime;
import lombok.Data;

@Data
public class PtmWorkItemRecordDTO {
    private Long backlogId;
    private LocalDateTime createTime;
    private LocalDateTime createdTime;
    private String performerId;
    private Long projectCardId;
    private String tenantId;
    private Long workItemId;
}
