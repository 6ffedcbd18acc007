package com.drarenor.athena.atmc.common.domain.ptm;

import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import lombok.Data;

@Data
@TableName("ptm_backlog")
public class PtmBacklog {
    private Long activityId;
    private Long backlogId;
    private Boolean closed;
    private LocalDateTime closedTime;
    private LocalDateTime createTime;
    private LocalDateTime modifyDate;
    private String performerId;
    private String performerName;
    private LocalDateTime planEndTime;
    private Long projectCardId;
    private Long projectId;
    private Integer submitId;
    private String targetTenantId;
    private String taskDefCode;
    private String taskName;
    private String tenantId;
    private Integer type;
    private Long workItemId;
}
