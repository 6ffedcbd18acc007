/*
 * Row model for the change record kept per workitem, mapped by MyBatis-Plus with id as the key.
 */
package com.drarenor.athena.atmc.activityDataChange.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.drarenor.athena.atmc.http.handler.MySqlJsonHandler;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.sf.json.JSONObject;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ActivityChangeInfo {

    @TableId
    private Long id;

    private Long workitemId;

    private String tenantId;

    /**
     * Stored through MySqlJsonHandler so the JSON object maps to a single column.
     */
    @TableField(typeHandler = MySqlJsonHandler.class)
    private JSONObject changeData;

    private String source;

    /**
     * Set to 0 whenever data is saved and to 1 by signRead.
     */
    private Integer hasRead;

    private LocalDateTime readTime;

    private LocalDateTime createDate;

    private LocalDateTime modifyDate;
}
