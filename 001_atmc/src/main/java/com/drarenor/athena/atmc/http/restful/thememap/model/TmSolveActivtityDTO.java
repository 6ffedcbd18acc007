/*
 * One activity entry with its id, name and an integer sequence number.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

@Data
public class TmSolveActivtityDTO {
    private String activityId;
    private String activityName;
    private int sequence;
}
