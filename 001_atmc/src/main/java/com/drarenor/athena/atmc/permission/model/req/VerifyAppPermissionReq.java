package com.drarenor.athena.atmc.permission.model.req;

import lombok.Data;

/**
 * Whether the user may use the app of a project (or task) definition code.
 */
@Data
public class VerifyAppPermissionReq {
    private String userId;
    private String type;
    private String code;
}
