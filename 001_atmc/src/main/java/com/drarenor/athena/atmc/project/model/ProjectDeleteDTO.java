/*
 * Holds one process serial number; @NotNull rejects a null value on validation.
 */
package com.drarenor.athena.atmc.project.model;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class ProjectDeleteDTO {

    /**
    * 流程序号
     */
    @NotNull
    private String processSerialNumber;
}
