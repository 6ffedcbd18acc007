/*
 * Lombok data holder that pairs an authored user and the submitted actions with an error code,
 * exception text, tenant id and creation time; both the builder and no-args construction work.
 */
package com.drarenor.athena.atmc.devops.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.action.SubmitActionDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.time.LocalDateTime;
import java.util.List;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
@EqualsAndHashCode(callSuper = false)
@Data
public class TaskSubmitEvent {
    private AuthoredUser authoredUser;
    /**
     * 提交行为
     */
    List<SubmitActionDTO> actionList;

    /**
     * 错误码
     */
    private String errorCode;

    /**
     * The exception is kept as text, not as a Throwable.
     */
    private String exception;
    private String tenantId;
    private LocalDateTime createTime;
}
