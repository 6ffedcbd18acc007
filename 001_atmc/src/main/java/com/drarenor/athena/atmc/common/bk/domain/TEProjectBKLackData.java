package com.drarenor.athena.atmc.common.bk.domain;

import java.util.List;

import lombok.Data;

/**
 * Task-engine backlogs of one activity whose business keys are missing from the index.
 */
@Data
public class TEProjectBKLackData {
    private String tenantId;
    private String tmTaskId;
    private String tmActivityId;
    private List<Long> backlogIds;
}
