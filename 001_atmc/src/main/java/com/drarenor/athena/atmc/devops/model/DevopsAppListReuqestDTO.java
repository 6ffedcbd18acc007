package com.drarenor.athena.atmc.devops.model;

import lombok.Data;

/**
 * The apps wanted: type all, blocked or normal (DevopsConstant.Type), optionally one app.
 */
@Data
public class DevopsAppListReuqestDTO {
    private String type;
    private String appCode;
}
