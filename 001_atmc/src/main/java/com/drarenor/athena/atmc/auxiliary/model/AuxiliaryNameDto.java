package com.drarenor.athena.atmc.auxiliary.model;

import lombok.Data;

@Data
public class AuxiliaryNameDto {
    private String enterpriseId;
    private String enterpriseName;
    private Object enterpriseType;
    private String tenantId;
    private String unifiedNumber;
}
