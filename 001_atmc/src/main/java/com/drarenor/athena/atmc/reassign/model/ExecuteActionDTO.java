/*
 * Bundles what one reassign or return action needs: an integer type code, the task with its
 * workitem and activity, the acting user, the new performer and department, and the backlog id.
 * The Lombok builder lets callers set only the fields that a given action uses.
 */
package com.drarenor.athena.atmc.reassign.model;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.http.domain.Task;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description: 转办/退回请求DTO
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class ExecuteActionDTO {
    /**类型**/
    private int executeType;
    private Task task;
    private BpmActivityWorkitem workitem;
    private BpmActivity activity;
    private AuthoredUser user;
    private String newPerformerId;
    private String newDeptId;
    private Long backlogId;
}
