/*
 * Request to hand several backlogs, by id, to one new performer given by id and name.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import java.util.List;
import lombok.Data;

@Data
public class PtmBacklogReassignRequestDTO {
    private List<Long> backlogIds;
    private String performerId;
    private String performerName;
}
