package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;

/**
 * A project or task definition: its code and name.
 */
@Data
public class ProjectAndTaskDefDto {
    private String code;
    private String name;
}
