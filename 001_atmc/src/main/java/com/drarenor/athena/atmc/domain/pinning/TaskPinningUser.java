package com.drarenor.athena.atmc.domain.pinning;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("task_pinning_user")
public class TaskPinningUser {
    private String pinningUserId;
}
