/*
 * Maps a ptm_project_card row holding a copy of a PTM project card: its name, state, person in
 * charge, expiry and close time. createDate is filled on insert.
 */
package com.drarenor.athena.atmc.common.domain.ptm;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import lombok.Data;

/**
 * A task engine project card kept here; projectDefCode is the project's code.
 */
@Data
@TableName("ptm_project_card")
public class PtmProjectCard {
    private LocalDateTime closedTime;
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createDate;
    private Boolean expired;
    @TableId
    private Long id;
    /**
     * modifyDate has no fill annotation, unlike createDate, so it keeps only what callers set.
     */
    private LocalDateTime modifyDate;
    private String personInCharge;
    private String projectDefCode;
    private String projectName;
    private Integer state;
    private Integer submitId;
    private String tenantId;
}
