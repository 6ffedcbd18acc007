/*
 * Entity row for one recorded edit of a bk value: the item and tenant it belongs to, the edit type
 * and time, the changed data and the entity name. Lombok supplies getters, chained setters, a
 * builder and both constructors.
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

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * Builder needs the all-args constructor once a no-args one is declared, and autoResultMap lets
 * MyBatis-Plus apply field type handlers when reading rows.
 */
@TableName(autoResultMap = true)
@Data
@Accessors(chain = true)
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class BkTaskActivity extends BaseEntity<BkTaskActivity> implements Serializable  {
    /**
     * id
     */
    @TableId
    private Long id;

    /**
     * bk
     */
    private String bk;

    /**
     * bk内容
     */
    private String bkContent;

    /**
     * 事项ID
     */
    private Long cardId;

    /**
     * 租户ID
     */
    private String tenantId;

    /**
     * 编辑类型
     */
    private String optType;

    /**
     * 编辑时间
     */
    private LocalDateTime lastModifyTime;

    private Integer type;

    /**
     * 变更内容
     */
    private String differentData;

    /**
     * 实体名称
     */
    private String entityName;

}
