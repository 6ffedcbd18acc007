/*
 * Lombok data holder grouping action service info, a sync flag, body, headers, business unit and
 * extra parameters.
 */
package com.drarenor.athena.atmc.report.entity;

import com.drarenor.athena.atmc.domain.ActionServiceInfo;
import lombok.Data;

import java.util.Map;

@Data
public class ConditionCacheDataDTO {

    private ActionServiceInfo actionServiceInfo;

    private Boolean sync;

    private Map<String, String> businessUnit;

    private String body;

    private Map<String, String> headers;

    /**
     * Raw Map, so keys and values are untyped.
     */
    private Map extendParas;
}
