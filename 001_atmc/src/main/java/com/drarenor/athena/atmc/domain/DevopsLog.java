/*
 * Maps the rows DevopsServiceImpl writes for each process run. Only blocked rows get errorCode and
 * exception.
 */
package com.drarenor.athena.atmc.domain;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import lombok.Data;

/**
 * A devops record of an app: a blocked (error) or normal process run (type, DevopsConstant.Type).
 */
@Data
@TableName("devops_log")
public class DevopsLog {
    @TableId
    private Long id;
    private String tenantId;
    private String appCode;
    private String type;
    private String processSerialNumber;
    private String traceId;
    private String errorCode;
    private String exception;
    /**
     * True for blocked rows and false for normal ones; the app list flags an app only when this is
     * exactly TRUE.
     */
    private Boolean isError;
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createDate;
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime modifyDate;
}
