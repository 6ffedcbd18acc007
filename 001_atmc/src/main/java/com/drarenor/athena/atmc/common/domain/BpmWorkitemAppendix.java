/*
 * Maps a bpm_workitem_appendix row. MyBatis-Plus fills createDate on insert and modifyDate on
 * insert and update.
 */
package com.drarenor.athena.atmc.common.domain;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import lombok.Data;

/**
 * Invitation state of a workitem, stored under the workitem's id.
 */
@Data
@TableName("bpm_workitem_appendix")
public class BpmWorkitemAppendix {
    private String email;
    /**
     * errorCode is a boxed Integer, so an unset code stays null.
     */
    private Integer errorCode;
    @TableId
    private Long id;
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createDate;
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime modifyDate;
}
