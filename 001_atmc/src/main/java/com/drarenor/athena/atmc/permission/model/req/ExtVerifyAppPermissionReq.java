package com.drarenor.athena.atmc.permission.model.req;

import java.util.List;

import lombok.Data;

/**
 * Whether the user may use the apps of several project (or task) definition codes.
 */
@Data
public class ExtVerifyAppPermissionReq {
    private String userId;
    private String type;
    private List<String> codes;
}
