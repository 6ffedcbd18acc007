/*
 * Lombok data holder for a timely task message that carries the acting user, operation, task and
 * backlog. Its field names and types match PtmTaskTimelyMsgEvent one for one, so only the class
 * tells the two apart.
 */
package com.drarenor.athena.atmc.ptm.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.http.domain.Backlog;
import com.drarenor.athena.atmc.http.domain.Task;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * atmc 及时任务钉钉消息事件
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PtmTaskTimelyDingDingMsgEvent {

    private AuthoredUser authoredUser;
    private PtmMqOperation operation;
    private Task task;
    private Backlog backlog;
}
