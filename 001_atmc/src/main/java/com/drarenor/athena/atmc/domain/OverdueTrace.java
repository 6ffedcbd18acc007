/*
 * Records one change of performer on a backlog item as a MyBatis-Plus mapped row: the backlog id,
 * who made the change, the old and new performer ids and names, a reply message, and a
 * comma-separated list of recommended assistant ids. Lombok adds chainable setters, a builder and
 * both constructors.
 */
package com.drarenor.athena.atmc.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * 逾期转派轨迹
 */
@Data
@Accessors(chain = true)
@TableName(autoResultMap = true)
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class OverdueTrace extends BaseEntity<OverdueTrace> {

    /**
     * Primary key, which MyBatis-Plus uses for id-based lookups and updates.
     */
    @TableId
    private Long id;

    /**
     * 待办id
     */
    private Long backlogId;

    /**
     * 操作人id ai或者用户id
     */
    private String operatorId;

    /**
     * 操作人名称 ai或者用户名称
     */
    private String operatorName;

    /**
     * 工作分类
     */
    private String planType;

    // 旧的负责人id
    private String oldPerformerId;

    // 旧的负责人名称
    private String oldPerformerName;

    // 新的负责人id
    private String newPerformerId;

    //新的负责人名称
    private String newPerformerName;

    /**
     * 回复消息
     */
    private String message;

    /**
     * 推荐的协作者id，多个是用逗号隔开的
     */
    private String assistant;

}
