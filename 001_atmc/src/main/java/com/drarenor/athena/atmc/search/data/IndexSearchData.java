package com.drarenor.athena.atmc.search.data;

import java.time.LocalDateTime;
import lombok.Data;

/**
 * A project or task found by the home search, shaped like SearchPojo; a query result, stored in no table.
 */
@Data
public class IndexSearchData {
    private Long id;
    private String code;
    private String name;
    private String tenantId;
    private String engineType;
    private String state;
    private String type;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private String projectDefCode;
    private String taskDefCode;
    private String taskDefPattern;
    private String taskDefCategory;
}
