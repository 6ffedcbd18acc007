package com.drarenor.athena.atmc.common.domain.approval;

import lombok.Data;

@Data
public class ApprovalWorkItemDTO {
    private Integer state;
}
