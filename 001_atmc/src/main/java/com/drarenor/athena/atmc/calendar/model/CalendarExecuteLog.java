/*
 * Lombok-generated holder for one execution-log entry of a backlog item: the operator, their
 * tenant, the action id and the action type, with a builder and both constructors.
 */
package com.drarenor.athena.atmc.calendar.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class CalendarExecuteLog {

    //執行紀錄ID
    private Long id;
    //對應 backlog ID
    private Long backlogId;
    //操作人員
    private String operatorUserId;
    //操作人員名稱
    private String operatorUserName;
    //租戶ID
    private String operatorTenantId;

    private String actionId;
    //操作類型
    private Short actionType;

}
