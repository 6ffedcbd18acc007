/*
 * Maps an operator_trace row that records an operation string together with the operator's id and
 * name and the tenant. It is keyed by id and can be built through Lombok's builder.
 */
package com.drarenor.athena.atmc.domain;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import java.time.LocalDateTime;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("operator_trace")
public class OperatorTrace {
    @TableId
    private Long id;
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createDate;
    /**
     * Filled on insert only, unlike the INSERT_UPDATE fill used elsewhere, so an update does not
     * refresh this on its own.
     */
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime modifyDate;
    private String operation;
    private String operatorId;
    private String operatorName;
    private String tenantId;
}
