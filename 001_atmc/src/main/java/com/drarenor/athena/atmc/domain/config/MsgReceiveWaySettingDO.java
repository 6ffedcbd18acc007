/*
 * Maps a msg_receive_way_setting row: a tenant's setting text with a last read time and a version
 * number. Timestamps are filled on insert and on insert or update.
 */
package com.drarenor.athena.atmc.domain.config;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("msg_receive_way_setting")
public class MsgReceiveWaySettingDO {
    @TableId
    private Long id;
    private LocalDateTime lastReadTime;
    private String setting;
    private String tenantId;
    private int version;
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createDate;
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime modifyDate;
}
