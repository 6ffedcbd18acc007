/*
 * Verification result for one code: the app's code and name, and whether the user may use that
 * app.
 */
package com.drarenor.athena.atmc.permission.model.resp;

import lombok.Data;

@Data
public class VerifyAppPermissionResp {
    private String code;
    private String appCode;
    private String appName;
    private Boolean hasAppPermission;
}
