package com.drarenor.athena.atmc.common.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

@Data
@TableName("bpm_activity_step")
public class BpmActivityStep {
    private Long activityId;
    private JSONObject data;
    @TableId
    private Long id;
    private JSONArray performerId;
    private Object signType;
}
