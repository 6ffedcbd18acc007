/*
 * Maps a route row, which links a main task to one task by its id and tmTaskId. The row also holds
 * its order, a selected flag, compositionId and tenant. MyBatis-Plus fills createDate on insert
 * and modifyDate on insert and update.
 */
package com.drarenor.athena.atmc.common.domain.route;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import lombok.Data;

/**
 * A route of a main task, in route_order.
 */
@Data
@TableName("route")
public class Route {
    @TableId
    private Long id;
    private Long mainTaskId;
    /**
     * routeOrder sets the position of this route among those of the same main task.
     */
    private Integer routeOrder;
    private Boolean selected;
    private Long taskId;
    private String tmTaskId;
    private String compositionId;
    private String tenantId;
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createDate;
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime modifyDate;
}
