/*
 * Element of AUDC's checkAccessActivity reply: access verdicts for activities.
 */
package com.drarenor.athena.atmc.http.restful.audc.model;

import java.util.List;
import lombok.Data;

@Data
public class TypeActivitiesAccessibleDTO {
    private List<ActivityAccessibleDTO> activityAccessibleList;
}
