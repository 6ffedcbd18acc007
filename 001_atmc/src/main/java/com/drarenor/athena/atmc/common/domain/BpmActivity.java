package com.drarenor.athena.atmc.common.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Map;
import lombok.Data;
import net.sf.json.JSONObject;

@Data
@TableName("bpm_activity")
public class BpmActivity {
    private String activityId;
    private String bpmnType;
    private JSONObject businessUnit;
    private JSONObject data;
    private Object engineType;
    @TableId
    private Long id;
    private Long originalBacklogId;
    private String performerId;
    private String processSerialNumber;
    private Integer state;
    private JSONObject stateData;
}
