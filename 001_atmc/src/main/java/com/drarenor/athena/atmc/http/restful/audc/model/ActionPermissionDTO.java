/*
 * One action of a FunctionPermissionDTO module: an id and its restriction.
 */
package com.drarenor.athena.atmc.http.restful.audc.model;

import lombok.Data;

@Data
public class ActionPermissionDTO {
    private String id;
    private String restriction;
}
