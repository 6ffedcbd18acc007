/*
 * Maps a msg_receive_way row keyed by a caller-supplied uniqueId (IdType.INPUT). enable is kept as
 * a string, and createDate has no automatic fill.
 */
package com.drarenor.athena.atmc.domain.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import lombok.Data;

@Data
@TableName("msg_receive_way")
public class MsgReceiveWayDO {
    private LocalDateTime createDate;
    private String name;
    @TableId(type = IdType.INPUT)
    private Long uniqueId;
    private String uniqueName;
    private String enable;
}
