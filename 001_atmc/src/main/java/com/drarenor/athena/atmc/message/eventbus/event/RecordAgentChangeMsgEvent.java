/*
 * Carries an operator type, an agent change DTO and the authored user as one mutable payload;
 * Lombok generates accessors, equality, and no-args and all-args constructors.
 */
package com.drarenor.athena.atmc.message.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.domain.AgentChangeDTO;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RecordAgentChangeMsgEvent {
    private String operatorType;
    private AgentChangeDTO agentChangeDTO;
    private AuthoredUser authoredUser;
}
