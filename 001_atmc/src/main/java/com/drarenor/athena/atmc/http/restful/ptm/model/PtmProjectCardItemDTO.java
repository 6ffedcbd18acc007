package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;

@Data
public class PtmProjectCardItemDTO {
}
