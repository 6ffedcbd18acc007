package com.drarenor.athena.atmc.common.bk.parser.dto.metadata;

import lombok.Data;

@Data
public class TaskBkMetadata {
    private String entityName;

    public TaskBkMetadata(Object a0) {
        // CTOR-TODO
    }
}
