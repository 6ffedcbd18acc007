/*
 * A project card's detail: person in charge, project definition code, and lists of its backlogs
 * and projects.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import java.util.List;
import lombok.Data;

@Data
public class PtmProjectCardDetailDTO {
    private List<PtmBacklogRecordDTO> backlogs;
    private String personInCharge;
    private String projectDefCode;
    private List<PtmProjectRecordDTO> projects;
}
