/*
 * Maps one bpm_activity_step row. autoResultMap makes MySqlJsonHandler convert on reads too, so
 * data comes back as a JSONObject and performerId as a JSONArray.
 */
package com.drarenor.athena.atmc.common.domain;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.handler.MySqlJsonHandler;
import java.time.LocalDateTime;
import lombok.Data;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * A step of a bpm activity (activityId is the activity's sql id); bpmActivityId is the step's own code.
 */
@Data
@TableName(value = "bpm_activity_step", autoResultMap = true)
public class BpmActivityStep {
    private Long activityId;
    private String bpmActivityId;
    private String bpmActivityName;
    private LocalDateTime closedTime;
    private LocalDateTime createTime;
    @TableField(typeHandler = MySqlJsonHandler.class)
    private JSONObject data;
    @TableId
    private Long id;
    /**
     * Stored as a JSON array, so one step can list several performers, unlike the single String
     * performerId on BpmActivity.
     */
    @TableField(typeHandler = MySqlJsonHandler.class)
    private JSONArray performerId;
    private String signType;
    private Integer state;
    private String tenantId;
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createDate;
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime modifyDate;
}
