/*
 * AUDC's verdict for one activity id, held in TypeActivitiesAccessibleDTO.
 */
package com.drarenor.athena.atmc.http.restful.audc.model;

import lombok.Data;

@Data
public class ActivityAccessibleDTO {
    private String access;
    private String tmActivityId;
}
