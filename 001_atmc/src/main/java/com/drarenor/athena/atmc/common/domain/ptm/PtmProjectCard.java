package com.drarenor.athena.atmc.common.domain.ptm;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import lombok.Data;

@Data
@TableName("ptm_project_card")
public class PtmProjectCard {
    private LocalDateTime closedTime;
    @TableId
    private Long id;
    private LocalDateTime modifyDate;
    private Integer state;
    private Integer submitId;
    private String tenantId;
}
