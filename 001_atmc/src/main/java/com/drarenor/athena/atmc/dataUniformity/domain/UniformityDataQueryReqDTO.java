package com.drarenor.athena.atmc.dataUniformity.domain;

import lombok.Data;

@Data
public class UniformityDataQueryReqDTO {
}
