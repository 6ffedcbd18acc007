/*
 * Holds the same execution-log fields as CalendarExecuteLog without the operator name, and adds
 * creation and modification timestamps; Lombok generates the accessors, builder, toString and both
 * constructors.
 */
package com.drarenor.athena.atmc.calendar.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.time.LocalDateTime;

@Data
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class CalendarExecuteLogDTO {

    private Long id;

    private Long backlogId;

    private String operatorUserId;

    private String operatorTenantId;

    private String actionId;

    //操作類型
    private Short actionType;

    private LocalDateTime createDate;

    private LocalDateTime modifyDate;


}
