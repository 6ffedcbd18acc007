package com.drarenor.athena.atmc.report.entity;

import lombok.Data;

@Data
public class RelativeReportConditionReqDTO {
}
