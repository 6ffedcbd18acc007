/*
 * Row of a task query in which every value is carried as a string, including its time and total.
 */
package com.drarenor.athena.atmc.common.domain;

import java.time.LocalDateTime;
import lombok.Data;

@Data
public class QueryTaskVO {
    private String charge;
    private String createTime;
    private String mainTaskId;
    private String timeInterval;
    private String total;
}
