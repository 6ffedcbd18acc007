/*
 * Lombok data holder carrying a list of report info maps plus page data.
 */
package com.drarenor.athena.atmc.report.entity;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class NavigateGrapeReportDataDTO {
    private List<Map<String,Object>> reportInfos;
    private Map<String,Object> pageData;
}
