/*
 * Wraps the activity list that makes up a solve plan's activity data.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import java.util.List;
import lombok.Data;

@Data
public class TmSolvePlanActivityDataDTO {
    private List<TmSolveActivtityDTO> activities;
}
