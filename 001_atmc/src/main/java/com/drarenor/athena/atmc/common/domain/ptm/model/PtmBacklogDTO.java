package com.drarenor.athena.atmc.common.domain.ptm.model;

import lombok.Data;

@Data
public class PtmBacklogDTO {
}
