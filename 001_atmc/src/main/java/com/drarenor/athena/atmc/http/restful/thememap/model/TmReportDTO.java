package com.drarenor.athena.atmc.http.restful.thememap.model;

import java.util.List;
import java.util.Map;
import lombok.Data;

/**
 * A report on a task or project definition: its page (actions and the page data template, whose target schemas hold
 * lists of rows) and how task, project, process and business data fill the page (paramsMapping).
 */
@Data
public class TmReportDTO {
    private String code;
    private String name;
    private List<Map<String, Object>> actions;
    private Map<String, Object> pageData;
    private List<TmReportParamsMappingDTO> paramsMapping;
}
