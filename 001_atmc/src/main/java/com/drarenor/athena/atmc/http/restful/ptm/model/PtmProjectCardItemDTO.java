/*
 * One task row of a project card: backlog id, task name, type, closed flag and plan end time.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import java.time.LocalDateTime;
import lombok.Data;

@Data
public class PtmProjectCardItemDTO {
    private Long backlogId;
    private Boolean closed;
    private LocalDateTime planEndTime;
    private Long projectCardId;
    private String taskName;
    private Integer type;
}
