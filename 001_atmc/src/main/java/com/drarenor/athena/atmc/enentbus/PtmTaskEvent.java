/*
 * Lombok data holder that bundles a task from a PTM message with its PtmMqOperation and the acting
 * user, and it does not extend EventBase.
 */
package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqTaskMessageDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PtmTaskEvent {
    private AuthoredUser authoredUser;
    private PtmMqOperation operation;
    private PtmMqTaskMessageDTO.Task task;
}
