/*
 * Maps one row of the atms_assists_info table as a MyBatis-Plus entity. Lombok generates the
 * private fields, accessors, chained setters that return the object, a builder and both
 * constructors.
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
@TableName("atms_assists_info")
public class AuxiliaryAssistData extends BaseEntity<AuxiliaryAssistData> implements Serializable {

    @TableId
    Long id;

    String tmActivityId;

    String assistId;

    String assistName;

    String tenantId;

    String bpmActivityOid;

}
