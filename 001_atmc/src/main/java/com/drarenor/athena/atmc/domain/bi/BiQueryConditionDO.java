/*
 * Maps a `bi_query_condition` row through MyBatis-Plus: a named query condition for an activity
 * code, owned by a user and tenant, with its value stored as JSON.
 */
package com.drarenor.athena.atmc.domain.bi;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;
import com.drarenor.athena.atmc.http.handler.MySqlJsonHandler;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;
import net.sf.json.JSONObject;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Setter(AccessLevel.NONE)
@Accessors(chain = true)
@Builder
@TableName(value = "bi_query_condition",autoResultMap = true)
public class BiQueryConditionDO extends BaseEntity<BiQueryConditionDO> {

    @Setter
    @TableId(type = IdType.AUTO)
    private Long id;

    @Setter
    @JsonIgnore
    private String userId;
    @Setter
    @JsonIgnore
    private String tenantId;
    @Setter
    private String activityCode;
    @Setter
    private String conditionName;
    /**
     * 持久化到mysql,需要自定义handler类
     */
    @Setter
    @TableField(typeHandler = MySqlJsonHandler.class)
    private JSONObject conditionValue;

}
