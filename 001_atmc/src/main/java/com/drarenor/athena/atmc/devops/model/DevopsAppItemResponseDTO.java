package com.drarenor.athena.atmc.devops.model;

import lombok.Data;

/**
 * An app with its blocked and normal process runs, and whether it has an error now.
 */
@Data
public class DevopsAppItemResponseDTO {
    private String appCode;
    private Long blockedCount;
    private Long normalCount;
    private Boolean isError;
}
