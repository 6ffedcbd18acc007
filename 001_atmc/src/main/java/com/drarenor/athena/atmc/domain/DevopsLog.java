package com.drarenor.athena.atmc.domain;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("devops_log")
public class DevopsLog {
}
