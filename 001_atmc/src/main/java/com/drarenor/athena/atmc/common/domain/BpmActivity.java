/*
 * Maps one bpm_activity row. autoResultMap makes MyBatis-Plus build a result map that applies
 * MySqlJsonHandler on reads, so the JSON columns businessUnit, data and stateData come back as
 * JSONObject and not only get converted on writes.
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
 * An activity of a bpm process; activityId is the activity's code in the process.
 */
@Data
@TableName(value = "bpm_activity", autoResultMap = true)
public class BpmActivity {
    private String activityId;
    private Long activityDefineId;
    private String bpmnType;
    private Long bpmProcessId;
    @TableField(typeHandler = MySqlJsonHandler.class)
    private JSONObject businessUnit;
    private LocalDateTime closedTime;
    private LocalDateTime createTime;
    /**
     * The entity holds data as a JSONObject, but BpmActivityMapper.updateDataById takes it as a
     * String.
     */
    @TableField(typeHandler = MySqlJsonHandler.class)
    private JSONObject data;
    private String engineType;
    /**
     * This is a Boolean wrapper, so an unset value reads null, while updateBpmActivityState writes
     * the flag as a primitive boolean.
     */
    private Boolean exception;
    @TableId
    private Long id;
    /**
     * BpmActivityMapper.selectNoFinishedListByOriginBacklogId filters unfinished activities on
     * this value.
     */
    private Long originalBacklogId;
    private String performerId;
    private String processSerialNumber;
    private Integer state;
    @TableField(typeHandler = MySqlJsonHandler.class)
    private JSONObject stateData;
    private Long taskId;
    private String tenantId;
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createDate;
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime modifyDate;
}
