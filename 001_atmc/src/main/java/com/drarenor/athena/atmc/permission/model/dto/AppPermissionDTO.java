/*
 * Result for one code: whether the current user has permission for its app.
 */
package com.drarenor.athena.atmc.permission.model.dto;

import lombok.Data;

@Data
public class AppPermissionDTO {
    private String code;
    private Boolean hasAppPermission;
}
