package com.drarenor.athena.atmc.common.domain.bpm;

import lombok.Data;

@Data
public class BpmActivityStepDTO {
    private String token;
}
