package com.drarenor.athena.atmc.bpm.domain;

import lombok.Data;

@Data
public class TaskState {
}
