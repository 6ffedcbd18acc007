/*
 * Queue project message: an engine marker and its processes.
 */
package com.drarenor.athena.atmc.bpm.domain;

import java.util.List;
import lombok.Data;

@Data
public class MqBpmProcessDTO {
    private Object engine;
    private List<BpmProcessDTO> message;
}
