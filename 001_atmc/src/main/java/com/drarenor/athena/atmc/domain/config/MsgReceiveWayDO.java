package com.drarenor.athena.atmc.domain.config;

import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import lombok.Data;

@Data
@TableName("msg_receive_way_d_o")
public class MsgReceiveWayDO {
    private LocalDateTime createDate;
    private String name;
    private Long uniqueId;
    private String uniqueName;
}
