/*
 * Plain Lombok data holder, not an EventBase subclass, that bundles a backlog from a PTM message
 * with its PtmMqOperation and the acting user.
 */
package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PtmBacklogEvent {
    private AuthoredUser authoredUser;
    private PtmMqOperation operation;
    private PtmBacklogMessageDTO.Backlog backlog;
    /**
     * Boxed, so an unset flag is null rather than false.
     */
    private Boolean canCreateTaskTeam;
}
