package com.drarenor.athena.atmc.http.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import lombok.Data;
import net.sf.json.JSONObject;

@Data
@TableName("task")
public class Task {
    private JSONObject businessUnit;
    private LocalDateTime closedTime;
    private Boolean completedReport;
    private LocalDateTime createTime;
    private LocalDateTime dueDate;
    private Object dueDateTimeDistance;
    private Integer emergency;
    private LocalDateTime endTime;
    private String engineType;
    private String eocCode;
    private String eocName;
    private int eocType;
    @TableId
    private Long id;
    private int importance;
    private Long mainTaskId;
    private String name;
    private String personInCharge;
    private String personInChargeName;
    private String projectName;
    private String sourceEntityName;
    private String sourceIds;
    private String sourceName;
    private LocalDateTime startTime;
    private Integer state;
    private String targetName;
    private String tenantId;
    private String tmTaskId;
}
