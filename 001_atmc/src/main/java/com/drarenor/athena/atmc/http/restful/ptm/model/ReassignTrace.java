package com.drarenor.athena.atmc.http.restful.ptm.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("reassign_trace")
public class ReassignTrace {
    private String newPerformerId;
    private String operatorName;
}
