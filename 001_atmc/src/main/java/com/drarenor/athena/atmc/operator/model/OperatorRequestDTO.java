/*
 * Request carrying one operation name as a string.
 */
package com.drarenor.athena.atmc.operator.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import lombok.Data;

@Data
public class OperatorRequestDTO {
    private String operation;
}
