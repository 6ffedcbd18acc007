package com.drarenor.athena.atmc.http.restful.ptm.model;

import java.time.LocalDateTime;
import lombok.Data;

@Data
public class PtmProjectRecordDTO {
    private LocalDateTime createdTime;
    private String personInCharge;
    private String processSerialNumber;
    private Long projectCardId;
    private String projectDefCode;
    private String tenantId;
}
