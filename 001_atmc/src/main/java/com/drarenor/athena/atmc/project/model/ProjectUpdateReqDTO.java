/*
 * Carries two untyped key-value maps, params and values, for a project update.
 */
package com.drarenor.athena.atmc.project.model;

import java.util.Map;
import lombok.Data;

@Data
public class ProjectUpdateReqDTO {
    private Map<String, Object> params;
    private Map<String, Object> values;
}
