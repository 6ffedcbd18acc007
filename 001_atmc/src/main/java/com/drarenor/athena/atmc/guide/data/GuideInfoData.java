/*
 * MyBatis-Plus entity for table user_guide_info that holds user identity fields and the needMantle
 * flag. Lombok generates accessors, chained setters, a builder and constructors.
 */
package com.drarenor.athena.atmc.guide.data;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * With callSuper false, equality compares only the fields declared here and ignores BaseEntity's.
 */
@EqualsAndHashCode(callSuper = false)
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
@TableName(value = "user_guide_info", autoResultMap = true)
@Accessors(chain = true)
public class GuideInfoData extends BaseEntity<GuideInfoData> implements Serializable {

    @TableId
    private Long id;
    private String userToken;
    private String userName;
    private String userId;
    private Integer needMantle;

}
