package com.drarenor.athena.atmc.common.domain;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("activity_define")
public class ActivityDefine {
    private boolean merge;
    private String overdueRules;
    private String tmActivityId;
    private String tmActivityName;
    private Object tmCategory;
    private String tmTaskId;
}
