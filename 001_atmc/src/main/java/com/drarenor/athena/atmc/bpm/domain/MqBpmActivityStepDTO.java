/*
 * Queue message of task steps, held in its message list.
 */
package com.drarenor.athena.atmc.bpm.domain;

import com.drarenor.athena.atmc.common.domain.bpm.BpmActivityStepDTO;
import java.util.List;
import lombok.Data;

@Data
public class MqBpmActivityStepDTO {
    private List<BpmActivityStepDTO> message;
}
