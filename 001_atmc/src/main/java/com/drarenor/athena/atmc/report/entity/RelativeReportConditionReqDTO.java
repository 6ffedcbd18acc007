package com.drarenor.athena.atmc.report.entity;

import lombok.Data;

/**
 * A report opened from a general query condition: the report (htmlCode) on the task or project definition sysCode
 * (type 2 task, 1 project), and the value of the main control (mainControlVal) as the business data of the
 * dataSourceId schema.
 */
@Data
public class RelativeReportConditionReqDTO {
    private String htmlCode;
    private String sysCode;
    private Integer type;
    private String dataSourceId;
    private Object mainControlVal;
}
