/*
 * Maps a demo_data row: a piece of content of some dataType stored for a tenant under id. Only
 * createDate is filled on insert; the row has no modification timestamp.
 */
package com.drarenor.athena.atmc.domain;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import lombok.Data;

/**
 * A demo data record of a tenant.
 */
@Data
@TableName("demo_data")
public class DemoData {
    @TableId
    private Long id;
    private String tenantId;
    private String dataType;
    private String content;
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createDate;
}
