/*
 * Maps a bpm_process row with MyBatis-Plus. autoResultMap lets the data column come back through
 * MySqlJsonHandler as a JSON object when rows are read, as well as when they are written.
 * createDate is filled on insert, and modifyDate on both insert and update.
 */
package com.drarenor.athena.atmc.common.domain;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.handler.MySqlJsonHandler;
import java.time.LocalDateTime;
import lombok.Data;
import net.sf.json.JSONObject;

/**
 * A process of the flow engine (bpm_process), run for one task.
 */
@Data
@TableName(value = "bpm_process", autoResultMap = true)
public class BpmProcess {
    private LocalDateTime closedTime;
    private String compositionId;
    private LocalDateTime createTime;
    /**
     * The type handler applies to query results only because autoResultMap is set on the table
     * annotation.
     */
    @TableField(typeHandler = MySqlJsonHandler.class)
    private JSONObject data;
    private LocalDateTime dueDate;
    private Integer emergency;
    private String emergencyValue;
    @TableId
    private Long id;
    private String processSerialNumber;
    private String sdMqType;
    /**
     * state is a boxed Integer, so an unset state stays null instead of 0.
     */
    private Integer state;
    private Long taskId;
    private String tenantId;
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createDate;
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime modifyDate;
}
