/*
 * Lombok data holder carrying one report info map with page data.
 */
package com.drarenor.athena.atmc.report.entity;

import lombok.Data;

import java.util.Map;

@Data
public class NavigateReportDataDTO {
    private Map<String,Object> reportInfo;
    private Map<String, Object> pageData;
}
