/*
 * Body of a project message, posted unchanged as a PtmProjectEvent.
 */
package com.drarenor.athena.atmc.ptm.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import lombok.Data;

@Data
public class PtmProjectMessageDTO {
    private PtmProjectDataDTO data;
    private PtmMqOperation operation;
}
