package com.drarenor.athena.atmc.common.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("bpm_workitem_appendix")
public class BpmWorkitemAppendix {
    private String email;
    private Integer errorCode;
    @TableId
    private Long id;
}
