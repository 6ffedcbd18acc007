/*
 * Mutable Lombok data holder that pairs a changed task card and its task definition code with the
 * acting user and the operation. Fields left unset by the builder stay null.
 */
package com.drarenor.athena.atmc.ptm.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PtmTaskChangeEvent {
    private AuthoredUser authoredUser;
    private PtmMqOperation operation;
    private TaskCardDTO taskCardDTO;
    private String taskDefCode;
}
