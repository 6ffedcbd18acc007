package com.drarenor.athena.atmc.devops.model;

import lombok.Data;

/**
 * Whether an app has an error now.
 */
@Data
public class DevopsExtendDTO {
    private String appCode;
    private Boolean isError;
}
