package com.drarenor.athena.atmc.domain;

import lombok.Data;

/**
 * An agent (proxy) setting: the agent's employee id and the period, "yyyy-MM-dd HH:mm:ss".
 */
@Data
public class AgentChangeDTO {
    private String agentBeginDate;
    private String agentEndDate;
    private String agentId;
}
