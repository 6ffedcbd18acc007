package com.drarenor.athena.atmc.dataUniformity.domain;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * The business keys (key field to value) whose cards are wanted.
 */
@Data
public class UniformityDataQueryReqDTO {
    private List<Map> businessKeys;
}
