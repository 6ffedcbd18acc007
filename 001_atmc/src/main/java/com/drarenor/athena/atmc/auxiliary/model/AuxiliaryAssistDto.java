/*
 * Lombok-generated serializable holder; the service copies its properties by name into the stored
 * assist record before inserting.
 */
package com.drarenor.athena.atmc.auxiliary.model;

import lombok.Data;

import java.io.Serializable;

/**
 * 特别协助人DTO
 *
 */
@Data
public class AuxiliaryAssistDto implements Serializable {
    private Long id;

    private String tmActivityId;

    private String assistId;

    private String assistName;

    private String tenantId;


    private String bpmActivityOid;
}
