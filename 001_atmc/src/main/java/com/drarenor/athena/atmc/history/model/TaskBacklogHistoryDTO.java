package com.drarenor.athena.atmc.history.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("task_backlog_history_d_t_o")
public class TaskBacklogHistoryDTO {
}
