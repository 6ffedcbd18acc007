/*
 * AUDC's permission entry for one module of an app, with its actions.
 */
package com.drarenor.athena.atmc.http.restful.audc.model;

import java.util.List;
import lombok.Data;

@Data
public class FunctionPermissionDTO {
    private List<ActionPermissionDTO> action;
    private String appCode;
    private String moduleCode;
}
