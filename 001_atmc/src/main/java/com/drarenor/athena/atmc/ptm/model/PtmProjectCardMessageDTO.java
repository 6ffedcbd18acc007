package com.drarenor.athena.atmc.ptm.model;

import lombok.Data;

@Data
public class PtmProjectCardMessageDTO {
}
