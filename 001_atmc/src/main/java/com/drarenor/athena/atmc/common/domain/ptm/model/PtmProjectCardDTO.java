/*
 * Project card as read from PTM: its id, code, name, state, tenant and person in charge.
 */
package com.drarenor.athena.atmc.common.domain.ptm.model;

import lombok.Data;

@Data
public class PtmProjectCardDTO {
    private Long id;
    private String personInCharge;
    private String projectDefCode;
    private String projectName;
    private Integer state;
    private String tenantId;
}
