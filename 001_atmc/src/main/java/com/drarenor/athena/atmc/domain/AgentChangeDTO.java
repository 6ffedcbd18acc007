package com.drarenor.athena.atmc.domain;

import java.time.LocalDateTime;
import lombok.Data;

@Data
public class AgentChangeDTO {
    private LocalDateTime agentBeginDate;
    private LocalDateTime agentEndDate;
    private String agentId;
}
