/*
 * Lombok-generated data holder for a named query condition tied to an activity code, with a raw
 * map of condition values.
 */
package com.drarenor.athena.atmc.report.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

import java.util.Map;

@AllArgsConstructor
@NoArgsConstructor
@lombok.Data
@Builder
public class BiQueryConditionDTO {
    private Long id;
    /**
     * Jackson leaves userId and tenantId out of JSON in both directions, so they must be set in
     * code.
     */
    @JsonIgnore
    private String userId;
    @JsonIgnore
    private String tenantId;
    private String activityCode;
    private String conditionName;
    private Map  conditionValue;


}
