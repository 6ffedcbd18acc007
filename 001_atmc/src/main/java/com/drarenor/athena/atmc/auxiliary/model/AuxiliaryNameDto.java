/*
 * Plain data holder; Lombok's @Data generates getters, setters, equals, hashCode and toString for
 * its seven fields.
 */
package com.drarenor.athena.atmc.auxiliary.model;

import lombok.Data;

@Data
public class AuxiliaryNameDto {
    private Long id;
    private String enterpriseId;
    private String enterpriseName;
    private Integer enterpriseType;
    private String tenantId;
    private String unifiedNumber;
    private Integer status;
}
