package com.drarenor.athena.atmc.domain;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("demo_data")
public class DemoData {
}
