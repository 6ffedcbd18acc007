/*
 * Lombok data holder pairing a configuration name and a display name with an integer operation
 * code.
 */
package com.drarenor.athena.atmc.config.dto;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import lombok.Data;

@Data
public class OperationConfigDTO {
    private String configName;
    private String name;
    private Integer operation;
}
