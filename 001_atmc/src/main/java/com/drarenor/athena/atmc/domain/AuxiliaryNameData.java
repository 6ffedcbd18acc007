/*
 * Maps one row of the atmc_auxiliary_info table as a MyBatis-Plus entity, with Lombok-generated
 * private fields, accessors, chained setters, builder and constructors. autoResultMap makes
 * MyBatis-Plus build a result map from these fields for reads.
 */
package com.drarenor.athena.atmc.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import lombok.experimental.FieldDefaults;

import java.io.Serializable;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Accessors(chain = true)
@TableName(value = "atmc_auxiliary_info",autoResultMap = true)
public class AuxiliaryNameData extends BaseEntity<AuxiliaryNameData> implements Serializable {

    /**
     * Primary key that MyBatis-Plus uses for by-id operations.
     */
    @TableId
    Long id;

    String tenantId;

    String enterpriseId;

    String enterpriseName;

    String unifiedNumber;

    /**
     * enterpriseType, source and status are boxed Integers, so an unset value stays null rather
     * than becoming 0.
     */
    Integer enterpriseType;

    String createUserId;

    String createUserName;

    String modifyUserId;

    String modifyUserName;

    Integer source;

    Integer status;

}
